/*
 * Asks the Play Store's install referrer service once per call and answers the IUnityCallBack from
 * the setup callback. A non-OK response code goes to onError; otherwise the referrer details are
 * read and sent to onSuccess as a JSON string. The client is created, connected and ended within
 * the one call, so no connection outlives its result.
 */
package com.raldarel.aggregate.api.impl;

import android.app.Application;

import com.PelnoVia.IUnityCallBack;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.raldarel.aggregate.api.InstallReferrerWrapper;

import org.json.JSONObject;

/**
 * The install referrer, asked of the Play Store: {"referrer":..,"clickTime":..,"installTime":..}
 * (seconds). Without a Play Store the answer is an error with its response code.
 */
public class InstallReferrerWrapperImpl implements InstallReferrerWrapper {

    @Override
    public void getInstallReferrer(Application application, IUnityCallBack callback) {
        // A new client for each call, so concurrent calls never share a connection.
        InstallReferrerClient client = InstallReferrerClient.newBuilder(application).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                try {
                    if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
                        callback.onError("install referrer unavailable: " + responseCode);
                        return;
                    }
                    // Reading the details can throw; the catch below turns that, or a
                    // JSONException from building the answer, into onError.
                    ReferrerDetails details = client.getInstallReferrer();
                    callback.onSuccess(new JSONObject()
                            .put("referrer", details.getInstallReferrer())
                            .put("clickTime", details.getReferrerClickTimestampSeconds())
                            .put("installTime", details.getInstallBeginTimestampSeconds())
                            .toString());
                } catch (Exception e) {
                    callback.onError(e.toString());
                } finally {
                    // This also runs after the early return above, so every setup result ends the
                    // connection.
                    client.endConnection();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}
