package com.raldarel.aggregate.api.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.PelnoVia.IUnityCallBack;
import com.raldarel.aggregate.api.AggregateAPI;
import com.raldarel.aggregate.api.SurveyWrapper;
import com.raldarel.aggregate.api.impl.model.SurveyInitInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The real-name check (survey) against the survey server of the config: the player's citizen id
 * and name are verified for the user set by surveyUserInfo, which drops the state kept for another
 * user. Answers come on the main thread.
 */
public class SurveyWrapperImpl implements SurveyWrapper {
    private final AggregateAPI aggregateAPI;
    /**
     * Every answer is posted here, so callbacks run on the main thread whichever thread made the
     * request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String surveyHttpUrl;
    private volatile String clientId;
    /**
     * This is 0, with an empty token, until surveyUserInfo is called, and requests sent before
     * then carry those values.
     */
    private volatile int userId;
    private volatile String jwtToken = "";
    // The user's survey state as last answered by the server, or null.
    private volatile JSONObject surveyInfo;

    public SurveyWrapperImpl(AggregateAPI aggregateAPI) {
        this.aggregateAPI = aggregateAPI;
    }

    @Override
    public void onApplicationCreate(Application application) {
        // Nothing to do before initSurvey: the server address comes with the config.
    }

    @Override
    public void initSurvey(Activity activity, SurveyInitInfo initInfo) {
        surveyHttpUrl = initInfo.getSurveyHttpUrl();
        clientId = initInfo.getClientId();
    }

    @Override
    public void survey(String citizenId, String playerName, IUnityCallBack callback) {
        // An empty old id and old name make this a first verification rather than a replacement.
        surveyUpdate(citizenId, playerName, "", "", callback);
    }

    /**
     * With an old citizen id and name, the server replaces the user's identity only when they
     * match the stored one.
     */
    @Override
    public void surveyUpdate(String citizenId, String playerName, String oldCitizenId, String oldPlayerName, IUnityCallBack callback) {
        try {
            // A null citizenId or playerName leaves that key out of the body.
            request("verify", new JSONObject()
                    .put("citizenId", citizenId)
                    .put("playerName", playerName)
                    .put("oldCitizenId", oldCitizenId)
                    .put("oldPlayerName", oldPlayerName), callback);
        } catch (Exception e) {
            callback.onError(e.toString());
        }
    }

    /**
     * Answers from the state last fetched, without asking the server: success when verified.
     */
    @Override
    public void easySurvey(IUnityCallBack callback) {
        JSONObject info = surveyInfo;
        // The kept state is null before the first successful answer and after a change of user.
        if (info != null && info.optBoolean("verified")) {
            callback.onSuccess(info.toString());
        } else {
            callback.onError(info == null ? "no survey info" : info.toString());
        }
    }

    @Override
    public void getSurveyInfo(IUnityCallBack callback) {
        request("info", new JSONObject(), callback);
    }

    @Override
    public void refreshSurveyInfo() {
        // The null callback means nothing is answered, but a failure still reaches
        // aggregateAPI.sendError.
        request("info", new JSONObject(), null);
    }

    @Override
    public void surveyUserInfo(int userId, String jwtToken) {
        // The kept state belongs to the previous user. It is dropped so easySurvey cannot answer
        // with it.
        if (userId != this.userId) {
            surveyInfo = null;
        }
        this.userId = userId;
        this.jwtToken = jwtToken;
    }

    /**
     * POSTs body, with the client and user added, to the server's path; the answer's result
     * becomes the kept survey state. A null callback only refreshes that state.
     */
    private void request(String path, JSONObject body, IUnityCallBack callback) {
        // Only null counts as not initialised. An empty URL from a missing resource passes here,
        // and the request then fails and is reported through sendError.
        if (surveyHttpUrl == null) {
            answer(callback, false, "survey not initialised");
            return;
        }
        new Thread(() -> {
            try {
                // These are added on the worker thread, so the user and token are the ones current
                // at send time. Keys of the same names already in body are overwritten.
                body.put("clientId", clientId).put("userId", userId).put("token", jwtToken);
                HttpURLConnection connection = (HttpURLConnection) new URL(surveyHttpUrl + "/" + path).openConnection();
                // Connecting and each read wait at most 10 s apiece.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Any status but 200 is thrown and takes the same path as a network error,
                // including sendError.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    // read returns -1 at end of stream. It never returns 0 here, because the
                    // buffer is never empty.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        data.write(buffer, 0, n);
                    }
                }
                String text = data.toString("UTF-8");
                JSONObject response = new JSONObject(text);
                // A missing code counts as -1, which is failure. The whole text goes to onError,
                // and the kept state stays as it was.
                if (response.optInt("code", -1) != 0) {
                    answer(callback, false, text);
                    return;
                }
                // A code-0 answer without "result" throws JSONException, and the catch reports it.
                surveyInfo = response.getJSONObject("result");
                answer(callback, true, surveyInfo.toString());
            } catch (Exception e) {
                aggregateAPI.sendError("Survey request " + path + " failed: " + e);
                answer(callback, false, e.toString());
            }
        }, "survey").start();
    }

    private void answer(IUnityCallBack callback, boolean success, String msg) {
        // A null callback comes from refreshSurveyInfo, which only updates the kept state.
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> {
            if (success) {
                callback.onSuccess(msg);
            } else {
                callback.onError(msg);
            }
        });
    }
}
