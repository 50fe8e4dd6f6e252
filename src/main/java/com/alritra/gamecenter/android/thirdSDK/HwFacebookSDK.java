package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.content.Intent;

import com.alritra.gamecenter.android.third.HwFacebook;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.FacebookShareData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.net.ApiService;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * The Facebook channel ("hwFacebook"): login, logout and share through HwFacebook, and the
 * Facebook account for binding. Its command shares {"contentUrl":..}, or else {"data":..} as
 * ThirdExtendWithCallback hands it, and answers 0, or the share's error code with its message.
 */
public class HwFacebookSDK extends SDKExtend {

    /**
     * One HwFacebook is used for login, share and logout, so its state is shared across them.
     */
    private final HwFacebook hwFacebook = new HwFacebook();
    private Activity activity;
    /** Set while getSnsInfo signs in, so that the result goes to its callback, not HwFacebook's. */
    private CallbackManager snsCallbackManager;

    @Override
    public void onActivityCreate(Activity activity) {
        this.activity = activity;
        hwFacebook.onActivityCreate(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While getSnsInfo's sign-in is open, results go only to its manager and HwFacebook sees
        // none of them.
        if (snsCallbackManager != null) {
            snsCallbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            hwFacebook.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void login(LoginEventData.Login loginData) {
        hwFacebook.login(loginData);
    }

    /**
     * Answers the signed-in Facebook user, signing in first without logging in to the game, since
     * HwFacebook's login would log in with that account.
     */
    @Override
    public void getSnsInfo(SDKCallBack<SnsInfo> callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // A live token answers at once with no sign-in; an expired token counts as none.
        if (token != null && !token.isExpired()) {
            callback.call(0, new SnsInfo("fb:" + token.getUserId(), token.getToken()), "");
            return;
        }
        // A new manager for each sign-in, which onActivityResult feeds until signedIn clears it.
        snsCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(snsCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                signedIn();
                // Reads back the access token the Facebook SDK stored on success, so this call
                // takes the first branch above.
                getSnsInfo(callback);
            }

            @Override
            public void onCancel() {
                signedIn();
                // Cancel and error both answer code 2, with the text passed through
                // ApiService.error.
                callback.call(2, null, ApiService.error("facebook login cancel").toString());
            }

            @Override
            public void onError(FacebookException error) {
                signedIn();
                callback.call(2, null, ApiService.error(error.getMessage()).toString());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    /** Hands later Facebook logins back to HwFacebook. */
    private void signedIn() {
        // Cleared first, so any later activity result goes to HwFacebook again.
        snsCallbackManager = null;
        hwFacebook.onActivityCreate(activity);
    }

    @Override
    public void logout() {
        hwFacebook.logoutAccount();
    }

    @Override
    public void command(LoginEventData.Login login) {
        FacebookShareData content = new FacebookShareData(activity, new FacebookShareData.ResultCallback() {
            @Override
            public void onShareSuccess(FacebookShareData data) {
                login.extend.callback(0, "");
            }

            @Override
            public void onShareFail(FacebookShareData data, String code, String msg) {
                // code must be decimal text, or Integer.parseInt throws NumberFormatException
                // inside this callback.
                login.extend.callback(Integer.parseInt(code), msg);
            }
        });
        try {
            JSONObject req = new JSONObject(login.thirdExtendInfo);
            // contentUrl wins. Without it the "data" value is used, and with neither the URL is
            // "".
            content.setContentUrl(req.optString("contentUrl", req.optString("data")));
        } catch (JSONException e) {
            // Text that is not a JSON object answers 1001 and no share starts.
            login.extend.callback(1001, e.getMessage());
            return;
        }
        // Reached only with the URL set; the outcome comes back through the callbacks above.
        hwFacebook.callShareEntity(content);
    }
}
