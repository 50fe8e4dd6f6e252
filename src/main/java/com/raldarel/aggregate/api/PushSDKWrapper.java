/*
 * Declares the push module's surface: the activity lifecycle hooks the aggregate forwards, a setup
 * call that takes SurveyInitInfo, user and permission calls, and local notifications sent as JSON
 * and cancelled one by one or all together. The Factory always builds PushSDKWrapperImpl.
 * getFirebaseToken answers at once as a return value, while the other queries answer through a
 * callback.
 */
package com.raldarel.aggregate.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.PelnoVia.IUnityCallBack;
import com.raldarel.aggregate.api.impl.PushSDKWrapperImpl;
import com.raldarel.aggregate.api.impl.model.SurveyInitInfo;

/**
 * Local notifications and the remote push token.
 */
public interface PushSDKWrapper {

    class Factory {
        public static PushSDKWrapper create(AggregateAPI api) {
            return new PushSDKWrapperImpl();
        }
    }

    void onApplicationCreate(Application application);

    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityStart(Activity activity);

    void onActivityRestart(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityDestroy(Activity activity);

    void onActivityBackPressed(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onActivityNewIntent(Activity activity, Intent intent);

    void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * Setup takes an Activity, not the Application, so it can only run once an activity exists.
     */
    void initPushSDK(Activity activity, SurveyInitInfo initInfo);

    void setUserId(String userId);

    void setReceiveRemotePushEnable(boolean enable);

    void checkNotifyAuthorization(String params, IUnityCallBack callback);

    void sendLocalNotification(String json, IUnityCallBack callback);

    void cancelNotification(String identifier);

    void cancelAllNotification();

    /**
     * Never null: empty until a token has arrived.
     */
    String getFirebaseToken();
}
