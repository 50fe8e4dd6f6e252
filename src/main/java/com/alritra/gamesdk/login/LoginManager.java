package com.alritra.gamesdk.login;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.net.ApiService;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the login callback of the login in progress: 0 with {"result":{user}}, 3 for a logout,
 * anything else for a failure.
 */
public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();

    /**
     * Only the latest callback is answered, and answers before any startLogin are dropped.
     */
    private volatile SDKCallBack.Login mCallback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void startLogin(SDKCallBack.Login callback) {
        // Replaces the earlier callback, so an earlier login still in progress never gets an
        // answer.
        mCallback = callback;
    }

    /**
     * Remembers the user, posts "LOGIN_SUCCESS_DATA" with it and answers code 0.
     */
    public void loginSuccess(JSONObject result) {
        LoginInfo info = LoginInfo.parse(result);
        // Set before the post, so event handlers already see the new user through getUid.
        SDKWrapper.getInstance().setLoginInfo(info);
        EventBus.post("LOGIN_SUCCESS_DATA", info);
        JSONObject param = new JSONObject();
        try {
            // A put with a non-null name cannot throw here.
            param.put("result", result);
        } catch (JSONException ignored) {
        }
        answer(0, param.toString());
    }

    /**
     * A failed login of the SDK or of a channel.
     */
    public void loginFailed(int code, String msg, LoginEventData.Login data) {
        // data is null for a failure of the SDK itself.
        SDKLog.i("login failed " + code + " " + msg + (data != null ? " by " + data.sdkName : ""));
        // The code passes through, but the text always carries -1. For example, loginFailed(5,
        // "timeout", null) answers 5 with {"code":-1,"msg":"timeout"}.
        answer(code, ApiService.error(msg).toString());
    }

    public void logout() {
        // Cleared before answering, so the callback already sees getUid return "".
        SDKWrapper.getInstance().setLoginInfo(null);
        answer(3, "{\"code\":3,\"msg\":\"logout\"}");
    }

    private void answer(int code, String param) {
        SDKCallBack.Login callback = mCallback;
        if (callback != null) {
            callback.callback(code, param);
        }
    }
}
