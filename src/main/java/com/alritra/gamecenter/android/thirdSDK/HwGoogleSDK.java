/*
 * Signs a user in with Google through Credential Manager, then either logs in to the game server
 * with the ID token or hands the account to a caller. Both login and getSnsInfo go through signIn,
 * so they get the same SnsInfo and differ only in how a failure is answered. onActivityCreate must
 * run before either of them, because signIn uses the stored activity. Logout clears the stored
 * credential state with the SDK's context and only logs the outcome.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.net.ApiService;
import com.alritra.gamesdk.util.SDKLog;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

/**
 * The Google channel ("hwGoogle"): signs in with Google through Credential Manager for the game
 * server's client id (setting google_server_client_id); the SNS id is "google:" + the account id
 * and the token is its ID token.
 */
public class HwGoogleSDK extends SDKExtend {

    /**
     * Set by onActivityCreate; signIn needs it both to show the account picker and for the main
     * executor that delivers the result.
     */
    private Activity activity;

    @Override
    public void onActivityCreate(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void login(LoginEventData.Login loginData) {
        signIn((code, info, msg) -> {
            // A failure goes to LoginManager with signIn's code 2 and its plain message, without
            // ApiService.error wrapping.
            if (code != 0) {
                LoginManager.getInstance().loginFailed(code, msg, loginData);
                return;
            }
            // SDKSnsLogin copies every Bundle entry into the request parameters, so the ID token
            // reaches the server as "snsToken" beside snsId.
            Bundle data = new Bundle();
            data.putString("snsToken", info.snsToken);
            // The Sns callback only returns the code; snsLogin already reports success or failure
            // through LoginManager.
            SDKSnsLogin.getIns().snsLogin(info.snsId, null, data, (resultCode, result) -> resultCode, loginData);
        });
    }

    @Override
    public void getSnsInfo(SDKCallBack<SnsInfo> callback) {
        // On success msg passes through as ""; on failure it becomes ApiService.error's JSON text,
        // the same form as SDKExtend's default failure.
        signIn((code, info, msg) -> callback.call(code, info, code == 0 ? msg : ApiService.error(msg).toString()));
    }

    /**
     * Answers the account the user picks, or code 2 with the error's message.
     */
    private void signIn(SDKCallBack<SnsInfo> callback) {
        // The only option asked for is a Google ID for the client id read from settings, and the
        // ID token is issued for that client.
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(new GetGoogleIdOption.Builder()
                        .setServerClientId(SDKWrapper.getInstance().getStringData("google_server_client_id"))
                        .build())
                .build();
        // The null cancellation signal means the request can't be cancelled from here, and the
        // main executor runs the callbacks on the main thread.
        CredentialManager.create(activity).getCredentialAsync(activity, request, null, activity.getMainExecutor(),
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse response) {
                        GoogleIdTokenCredential credential = GoogleIdTokenCredential.createFrom(response.getCredential().getData());
                        callback.call(0, new SnsInfo("google:" + credential.getId(), credential.getIdToken()), "");
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        // Every error, including the user closing the picker, becomes code 2.
                        callback.call(2, null, "google login failed: " + e.getMessage());
                    }
                });
    }

    /**
     * Forgets the signed-in account, so the next login lets the user pick one again. Logout may
     * come before any activity, so this uses the SDK's context.
     */
    @Override
    public void logout() {
        Context context = SDKWrapper.getInstance().getContext();
        // Callers get no answer, so logout returns before the credential state is cleared, and a
        // failure is only logged.
        CredentialManager.create(context).clearCredentialStateAsync(new ClearCredentialStateRequest(), null,
                context.getMainExecutor(), new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void result) {
                        SDKLog.i("google logout");
                    }

                    @Override
                    public void onError(ClearCredentialException e) {
                        SDKLog.e("google logout failed: " + e.getMessage());
                    }
                });
    }
}
