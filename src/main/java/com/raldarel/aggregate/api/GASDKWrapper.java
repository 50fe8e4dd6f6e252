/*
 * Declares the analytics calls the engine makes: one setup call, then event and profile tracking,
 * common properties, ids and time calibration. The Factory hands the AggregateAPI to
 * GASDKWrapperImpl, which uses it to report bad input.
 */
package com.raldarel.aggregate.api;

import android.app.Application;

import com.PelnoVia.IUnityCallBack;
import com.raldarel.aggregate.api.impl.GASDKWrapperImpl;
import com.raldarel.aggregate.api.impl.model.SurveyInitInfo;

/**
 * The analytics SDK (com.calrivik.log).
 */
public interface GASDKWrapper {

    class Factory {
        public static GASDKWrapper create(AggregateAPI api) {
            return new GASDKWrapperImpl(api);
        }
    }

    /**
     * Must run before the other calls, since the implementation builds its SDK handle here and the
     * tracking and setter methods use that handle.
     */
    void initGASDK(Application application, SurveyInitInfo initInfo);

    void track(String eventKey);

    void track(String eventType, String logEventKey, String jsonInfo);

    void profileTrack(String profileType, String jsonInfo);

    void setUserId(String userId);

    void setGameId(String gameId);

    void setCommonProperties(String json);

    void getPresetProperties(IUnityCallBack callback);

    void getDeviceId(IUnityCallBack callback);

    void getTDDistinctId(IUnityCallBack callback);

    void setTDDistinctId(String distinctId, IUnityCallBack callback);

    void calibrateTime(long timestamp);
}
