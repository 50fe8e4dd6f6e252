package com.alritra.gamesdk.android;

import android.os.Bundle;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.net.ApiService;

import java.util.HashMap;

/**
 * Logs in to the game server with a channel's credentials.
 */
public class SDKSnsLogin {

    private static final SDKSnsLogin sInstance = new SDKSnsLogin();

    public static SDKSnsLogin getIns() {
        return sInstance;
    }

    /**
     * data carries the channel's token as "snsToken" and any further values the channel sends;
     * reserved is not used. The login callback hears the result, and cb its code.
     */
    public void snsLogin(String snsId, Object reserved, Bundle data, SDKCallBack.Sns cb, LoginEventData.Login loginData) {
        HashMap<String, String> params = new HashMap<>();
        // Every value is read with getString, so a non-string value in the Bundle arrives as null.
        for (String key : data.keySet()) {
            params.put(key, data.getString(key));
        }
        // Put last, so a "snsId" entry in data never overrides the given id.
        params.put("snsId", snsId);
        ApiService.request("/login/sns", params, true, (code, result) -> {
            if (code == 0) {
                LoginManager.getInstance().loginSuccess(result);
            } else {
                LoginManager.getInstance().loginFailed(code, result.optString("msg"), loginData);
            }
            // cb hears the code only after LoginManager has been told.
            cb.callback(code, result.toString());
        });
    }
}
