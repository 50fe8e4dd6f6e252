package com.alritra.gamesdk.login.model.data;

import org.json.JSONObject;

/**
 * The user of a successful login, as the game server answered it.
 */
public class LoginInfo {
    public String userId;
    public String userName;
    public String token;

    public static LoginInfo parse(JSONObject result) {
        LoginInfo info = new LoginInfo();
        // optString gives "" for a missing key, so none of the fields is ever null.
        info.userId = result.optString("userId");
        info.userName = result.optString("userName");
        info.token = result.optString("token");
        return info;
    }
}
