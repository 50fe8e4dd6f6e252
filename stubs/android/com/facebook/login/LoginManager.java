package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Facebook login: there is no Facebook here, so it signs in this device's one local
 * user (an id made on first use and kept in the app's preferences), granting the permissions asked
 * for, with a new token kept as the current access token. As the real SDK
 * does once its login activity returns, the answer comes through the Login request code of the
 * callback manager registered last; a cancelled result is answered as a cancel.
 */
public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();

    private CallbackManagerImpl callbackManager;
    private Set<String> requested;
    private String userId;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // A manager not from Factory.create throws ClassCastException here; the SDK throws
        // FacebookException.
        this.callbackManager = (CallbackManagerImpl) callbackManager;
        this.callbackManager.registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), (resultCode, data) -> {
            Set<String> permissions = requested;
            requested = null;
            if (resultCode != Activity.RESULT_OK || permissions == null) {
                callback.onCancel();
                return true;
            }
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId, permissions);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requested = new HashSet<>(permissions);
        SharedPreferences prefs = activity.getSharedPreferences("facebook_stand_in", Context.MODE_PRIVATE);
        if (!prefs.contains("user_id")) {
            prefs.edit().putString("user_id", String.valueOf(100000000000000L + new Random().nextInt(Integer.MAX_VALUE))).apply();
        }
        userId = prefs.getString("user_id", "");
        CallbackManagerImpl target = callbackManager;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onActivityResult(
                    CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK, null));
        }
    }

    public void logOut() {
        // Only the token is cleared; the SDK also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
