// Plain stand-in for ShareSDK's Platform: authorize() succeeds only with an account given by ShareSDK.setAccount.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    private static final int ACTION_AUTHORIZING = 1;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private String accountToken;
    private String accountUserId;

    Platform(String name) {
        this.name = name;
    }

    void setAccount(String token, String userId) {
        accountToken = token;
        accountUserId = userId;
    }

    public PlatformDb getDb() {
        return db;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Calls the listener at once: onComplete with the account in the db, or onError without one. */
    public void authorize() {
        if (accountToken == null && accountUserId == null) {
            if (listener != null) {
                listener.onError(this, ACTION_AUTHORIZING, new IllegalStateException("no account for " + name));
            }
            return;
        }
        db.token = accountToken;
        db.userId = accountUserId;
        if (listener != null) listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
    }

    /** Clears the db; the account itself stays for the next authorize(). */
    public void removeAccount(boolean removeCookie) {
        // removeCookie is ignored here and no cookies are touched. In ShareSDK, passing true also
        // clears the platform's web cookies.
        db.token = null;
        db.userId = null;
    }
}
