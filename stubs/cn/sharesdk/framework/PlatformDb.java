// Plain stand-in for ShareSDK's PlatformDb: the token and user id of an authorized platform.
package cn.sharesdk.framework;

public class PlatformDb {
    String token;
    String userId;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
