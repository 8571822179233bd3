// Plain stand-in for ShareSDK (the sign-in and share service is not rebuilt): platforms by name, accounts only via setAccount.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public final class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    private ShareSDK() {
    }

    /** The one platform object kept for this name. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }

    /** Gives the platform an account; authorize() then completes with this token and user id. */
    public static void setAccount(String platformName, String token, String userId) {
        getPlatform(platformName).setAccount(token, userId);
    }
}
