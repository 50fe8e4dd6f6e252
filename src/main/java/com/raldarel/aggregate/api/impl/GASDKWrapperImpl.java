/*
 * Feeds engine calls into the analytics SDK. initGASDK must run first: it builds the IGASDK
 * handle, pointed at the international base url, from SurveyInitInfo's project, client and game
 * ids, and the tracking and setter methods go through that handle. JSON text from the engine is
 * flattened into string key/value pairs, either for one event or as common parameters. Parse
 * errors and unknown type names go to the aggregate's sendError, except in setCommonProperties,
 * which only logs them.
 */
package com.raldarel.aggregate.api.impl;

import android.app.Application;
import android.util.Log;

import com.PelnoVia.IUnityCallBack;
import com.alritra.component.device.DeviceInfo;
import com.alritra.component.listener.UniqueIdListener;
import com.calrivik.log.GASDKAPI;
import com.calrivik.log.GASDKFactory;
import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.BaseUrl;
import com.calrivik.log.ebarton.EventType;
import com.calrivik.log.ebarton.ProfileType;
import com.calrivik.log.logapi.IGASDK;
import com.raldarel.aggregate.api.AggregateAPI;
import com.raldarel.aggregate.api.GASDKWrapper;
import com.raldarel.aggregate.api.impl.model.SurveyInitInfo;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics SDK behind the aggregate API. The TD-named calls are served by the analytics
 * SDK's own ids, device properties and event time.
 */
public class GASDKWrapperImpl implements GASDKWrapper {
    /**
     * Log tag for setCommonProperties, the only method here that logs instead of reporting to the
     * aggregate.
     */
    private static final String TAG = "GASDKWrapperImpl";
    private final AggregateAPI aggregateAPI;
    /**
     * Null until initGASDK, so every method that uses it needs that call to have run.
     */
    private IGASDK gasdk;
    /**
     * Held only in memory. It starts null in each process, so getTDDistinctId falls back to the
     * device's local id until setTDDistinctId runs again.
     */
    private String distinctId;

    public GASDKWrapperImpl(AggregateAPI aggregateAPI) {
        this.aggregateAPI = aggregateAPI;
    }

    @Override
    public void initGASDK(Application application, SurveyInitInfo initInfo) {
        // The game id arrives as a number and is sent as its decimal text, so 1024 becomes "1024".
        gasdk = GASDKFactory.createGASDK(new GAConfiguration.Builder()
                .withContext(application)
                .withBaseUrl(BaseUrl.INTERNATIONAL)
                .withProjectId(initInfo.getProjectId())
                .withClientId(initInfo.getClientId())
                .withGameId(String.valueOf(initInfo.getGameID()))
                .build());
    }

    @Override
    public void track(String eventKey) {
        // Sends the event under the default event type with no properties.
        gasdk.track(eventKey, ParamsBuilder.newInstance());
    }

    /**
     * eventType names an EventType ("track", "login", ...; empty means track). jsonInfo is a JSON
     * object of the event's properties.
     */
    @Override
    public void track(String eventType, String logEventKey, String jsonInfo) {
        try {
            // Upper-cases with Locale.ROOT so "Login" maps to LOGIN on any device locale, avoiding
            // rules such as the Turkish dotless i. An unknown name throws
            // IllegalArgumentException, which is caught below.
            EventType type = eventType.isEmpty() ? EventType.TRACK : EventType.valueOf(eventType.toUpperCase(Locale.ROOT));
            gasdk.track(type, logEventKey, params(jsonInfo));
        } catch (JSONException | IllegalArgumentException e) {
            // Bad JSON or an unknown type drops the event and reports the exception's text after
            // "GATrack error: ".
            aggregateAPI.sendError("GATrack error: " + e);
        }
    }

    /**
     * profileType names a ProfileType, e.g. "user_set" or "USER_SET_ONCE".
     */
    @Override
    public void profileTrack(String profileType, String jsonInfo) {
        try {
            // Same mapping as track: an unknown profile type or bad JSON drops the call and is
            // reported after "GAProfileTrack error: ".
            gasdk.profileTrack(ProfileType.valueOf(profileType.toUpperCase(Locale.ROOT)), params(jsonInfo));
        } catch (JSONException | IllegalArgumentException e) {
            aggregateAPI.sendError("GAProfileTrack error: " + e);
        }
    }

    private static ParamsBuilder params(String jsonInfo) throws JSONException {
        ParamsBuilder params = ParamsBuilder.newInstance();
        // Empty text means no properties. Any other text must be a JSON object, or the
        // JSONException reaches the caller's catch.
        if (jsonInfo.isEmpty()) {
            return params;
        }
        JSONObject obj = new JSONObject(jsonInfo);
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // getString turns each value into text, so {"level":3} appends level as "3".
            params.append(key, obj.getString(key));
        }
        return params;
    }

    @Override
    public void setUserId(String userId) {
        gasdk.setUserId(userId);
    }

    /**
     * Replaces the game id that every later event carries.
     */
    @Override
    public void setGameId(String gameId) {
        gasdk.addCommonParameter("game_id", gameId);
    }

    @Override
    public void setCommonProperties(String json) {
        try {
            // Parsing happens before any key is added, so a text that fails to parse adds nothing
            // and is only logged.
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                gasdk.addCommonParameter(key, obj.getString(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "setCommonProperties: " + json, e);
        }
    }

    /**
     * The device properties that the analytics SDK sends with each event.
     */
    @Override
    public void getPresetProperties(IUnityCallBack callback) {
        // Built fresh on each call. "os_name" is always "Android" and "api_version" carries the
        // API level.
        DeviceInfo info = DeviceInfo.getInstance();
        try {
            callback.onSuccess(new JSONObject()
                    .put("sdk_local_uuid", info.getLocalUUID())
                    .put("phone_model", info.getPhoneModel())
                    .put("phone_maker", info.getPhoneMaker())
                    .put("os_name", "Android")
                    .put("os_version", info.getOsVersion())
                    .put("api_version", info.getApiLevel())
                    .put("network", info.getNetworkType())
                    .toString());
        } catch (JSONException e) {
            callback.onError(e.toString());
        }
    }

    @Override
    public void getDeviceId(IUnityCallBack callback) {
        // Only the device id reaches the callback, and the GAID and OAID notices are ignored.
        DeviceInfo.getInstance().getDeviceId(new UniqueIdListener() {
            @Override
            public void onDeviceId(String udid) {
                callback.onSuccess(udid);
            }

            @Override
            public void onGAID(boolean gpAvailable, String gaid) {
            }

            @Override
            public void onOAIDAvailable(boolean isSupportOAID, String oaid, String inputParas, String outputParas) {
            }
        });
    }

    /**
     * The id set by setTDDistinctId, else the analytics SDK's local id.
     */
    @Override
    public void getTDDistinctId(IUnityCallBack callback) {
        callback.onSuccess(distinctId != null ? distinctId : DeviceInfo.getInstance().getLocalUUID());
    }

    /**
     * Kept, and sent with every later event as "distinct_id".
     */
    @Override
    public void setTDDistinctId(String distinctId, IUnityCallBack callback) {
        this.distinctId = distinctId;
        // Also added as a common parameter, so later events carry the override, and no method here
        // removes it.
        gasdk.addCommonParameter("distinct_id", distinctId);
        // Echoes the new id back as the success result.
        callback.onSuccess(distinctId);
    }

    @Override
    public void calibrateTime(long timestamp) {
        // A static call on GASDKAPI, so it does not need the handle built by initGASDK.
        GASDKAPI.calibrateTime(timestamp);
    }
}
