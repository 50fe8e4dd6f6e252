package com.facebook;

import java.util.Set;

/**
 * Stand-in for the Facebook SDK's access token: the signed-in user's id, token and granted
 * permissions, and the current one, which the stand-in LoginManager sets on sign-in and clears on
 * logout. A stand-in token does not expire.
 */
public final class AccessToken {

    private static volatile AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Only sets the field; the SDK also caches and broadcasts it.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public boolean isExpired() {
        return false;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
