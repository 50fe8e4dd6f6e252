package com.alritra.gamesdk.net;

import com.alritra.gamesdk.android.TyTransformer;
import com.alritra.gamesdk.api.SDKWrapper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

/**
 * Requests to the game server: a JSON object POSTed to the SDK's server address plus a path,
 * answered with {"result":{"code":..,...}}.
 */
public class ApiService {

    public interface Reply {
        void call(int code, JSONObject result);
    }

    /**
     * The params are read each time the request is subscribed, so a repeated request sends what
     * was put into them since (such as the captcha's validate token).
     */
    public static Observable<JsonObject> post(final String path, final Map<String, String> params) {
        // Nothing is sent until something subscribes, and every subscription sends the request
        // again.
        return Observable.fromCallable(() -> {
            SDKWrapper wrapper = SDKWrapper.getInstance();
            JsonObject body = new JsonObject();
            // Written first, so a param with the same name replaces them.
            body.addProperty("appId", wrapper.getAppId());
            body.addProperty("clientId", wrapper.getClientId());
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.addProperty(entry.getKey(), entry.getValue());
            }
            // The path is appended as is, so it starts with "/", as in "/pay/cancel".
            HttpURLConnection connection = (HttpURLConnection) new URL(wrapper.getServerUrl() + path).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Each limit is 15 s. A timeout throws and is reported as code -1.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Any status other than 200 fails, including other 2xx statuses.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
                }
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    // Stops at the end of the stream, when read returns -1.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        response.write(buffer, 0, n);
                    }
                }
                // A body that is not a JSON object throws here, and that reaches onError.
                return JsonParser.parseString(response.toString("UTF-8")).getAsJsonObject();
            } finally {
                // Runs on failure too, so every connection is closed.
                connection.disconnect();
            }
        });
    }

    /**
     * Sends a request through the SDK's transformer and answers its result on the main thread.
     * With verify, an answer that asks for the captcha (11394) runs it and repeats the request.
     * A failed or empty answer is reported as code -1.
     */
    public static void request(String path, HashMap<String, String> params, boolean verify, final Reply reply) {
        Observable<JSONObject> observable = post(path, params).compose(TyTransformer.getJsonTransformer());
        if (verify) {
            // Gets the same params map so the captcha step can add its token before the request is
            // repeated.
            observable = observable.compose(TyTransformer.ydVerifyTransformer(params));
        }
        observable.subscribe(new Subscriber<JSONObject>() {
            // Makes sure that a stream which completes without any item still answers once.
            private boolean answered = false;

            @Override
            public void onNext(JSONObject json) {
                answered = true;
                JSONObject result = json.optJSONObject("result");
                if (result == null) {
                    reply.call(-1, error("no result"));
                } else {
                    // A result without a code is reported as -1.
                    reply.call(result.optInt("code", -1), result);
                }
            }

            @Override
            public void onError(Throwable e) {
                answered = true;
                // valueOf turns a null message into the text "null". A null put would drop the
                // "msg" key.
                reply.call(-1, error(String.valueOf(e.getMessage())));
            }

            @Override
            public void onCompleted() {
                if (!answered) {
                    reply.call(-1, error("empty response"));
                }
            }
        });
    }

    /**
     * A failure as JSON text, so it can be handed on to the game's scripts as it is.
     */
    public static JSONObject error(String msg) {
        JSONObject json = new JSONObject();
        try {
            // These puts use literal names and cannot throw.
            json.put("code", -1);
            json.put("msg", msg);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
