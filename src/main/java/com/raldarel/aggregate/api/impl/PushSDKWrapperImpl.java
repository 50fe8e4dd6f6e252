/*
 * Schedules local notices and keeps the Firebase push token. sendLocalNotification sets an
 * AlarmManager alarm whose broadcast reaches LocalNoticeReceiver, and records the identifier in
 * the local_notices preferences; the receiver, cancelNotification or cancelAllNotification remove
 * it again. initPushSDK fetches the token asynchronously into a volatile field that
 * getFirebaseToken reads. onApplicationCreate must come first, since the other methods use the
 * application it stores.
 */
package com.raldarel.aggregate.api.impl;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.PelnoVia.IUnityCallBack;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.raldarel.aggregate.api.PushSDKWrapper;
import com.raldarel.aggregate.api.impl.model.SurveyInitInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local notifications, scheduled with AlarmManager and posted by LocalNoticeReceiver, and the
 * remote push token of Firebase Messaging. A notice is
 * {"identifier":"..","title":"..","body":"..","delay":seconds}; the identifiers of those
 * scheduled are kept so that all can be cancelled.
 */
public class PushSDKWrapperImpl implements PushSDKWrapper {
    private static final String TAG = "PushSDKWrapperImpl";
    /**
     * Null until onApplicationCreate; the system services and preferences used below are all
     * reached through it.
     */
    private Application application;
    /**
     * Written by Firebase's success listener and read from any thread; volatile makes a new token
     * visible. It stays empty without Play services or when the fetch fails.
     */
    private volatile String firebaseToken = "";

    @Override
    public void onApplicationCreate(Application application) {
        this.application = application;
        // Initialised here so that FirebaseInstanceId and FirebaseMessaging find the default app
        // when they are used later.
        FirebaseApp.initializeApp(application);
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStart(Activity activity) {
    }

    @Override
    public void onActivityRestart(Activity activity) {
    }

    @Override
    public void onActivityResume(Activity activity) {
    }

    @Override
    public void onActivityPause(Activity activity) {
    }

    @Override
    public void onActivityStop(Activity activity) {
    }

    @Override
    public void onActivityDestroy(Activity activity) {
    }

    @Override
    public void onActivityBackPressed(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Asks Firebase for the push token, which needs Google Play services; it stays empty until
     * one arrives.
     */
    @Override
    public void initPushSDK(Activity activity, SurveyInitInfo initInfo) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application) != ConnectionResult.SUCCESS) {
            Log.w(TAG, "no Google Play services: no push token");
            return;
        }
        // Nothing is returned to the caller: the token lands in firebaseToken later, so
        // getFirebaseToken can still give an empty string right after this call.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(result -> firebaseToken = result.getToken())
                .addOnFailureListener(e -> Log.w(TAG, "no push token: " + e));
    }

    /**
     * The push token belongs to the device, not to a user.
     */
    @Override
    public void setUserId(String userId) {
    }

    @Override
    public void setReceiveRemotePushEnable(boolean enable) {
        FirebaseMessaging.getInstance().setAutoInitEnabled(enable);
    }

    /**
     * "1" through onSuccess when this app may post notifications, else "0" through onError.
     */
    @Override
    public void checkNotifyAuthorization(String params, IUnityCallBack callback) {
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // areNotificationsEnabled exists only from Android N, so older systems are answered as
        // allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || manager.areNotificationsEnabled()) {
            callback.onSuccess("1");
        } else {
            callback.onError("0");
        }
    }

    @Override
    public void sendLocalNotification(String json, IUnityCallBack callback) {
        try {
            // A missing identifier or malformed json throws JSONException, and then nothing is
            // scheduled; absent title and body become empty text.
            JSONObject notice = new JSONObject(json);
            String identifier = notice.getString("identifier");
            Intent intent = noticeIntent(identifier)
                    .putExtra("title", notice.optString("title"))
                    .putExtra("body", notice.optString("body"));
            // delay is in seconds, and an absent delay counts as 0, which fires at once; delay 60
            // sets the alarm 60000 ms from now. All notices share request code 0, and their data
            // URIs keep the PendingIntents apart. FLAG_UPDATE_CURRENT lets a resend with the same
            // identifier refresh title and body, while its alarm replaces the old one.
            alarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + notice.optLong("delay") * 1000,
                    PendingIntent.getBroadcast(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // Only the key matters: it lets cancelAllNotification find alarms, which AlarmManager
            // cannot list.
            notices(application).edit().putBoolean(identifier, true).apply();
            callback.onSuccess(identifier);
        } catch (JSONException e) {
            callback.onError(e.toString());
        }
    }

    /**
     * Cancels the notice of that identifier, scheduled or shown.
     */
    @Override
    public void cancelNotification(String identifier) {
        // The intent is rebuilt with the same component and data so that it matches the scheduled
        // PendingIntent; extras play no part in that match. If no alarm was set, the cancel does
        // nothing.
        alarmManager().cancel(PendingIntent.getBroadcast(application, 0, noticeIntent(identifier), PendingIntent.FLAG_IMMUTABLE));
        ((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(identifier, 0);
        notices(application).edit().remove(identifier).apply();
    }

    @Override
    public void cancelAllNotification() {
        // Each recorded identifier gets the full cancel, which also removes it from the store. The
        // cancelAll after the loop then clears shown notices whose identifiers the receiver had
        // already dropped.
        for (String identifier : notices(application).getAll().keySet()) {
            cancelNotification(identifier);
        }
        ((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Override
    public String getFirebaseToken() {
        return firebaseToken;
    }

    /**
     * The identifier is the intent's data, so each notice has its own alarm.
     */
    private Intent noticeIntent(String identifier) {
        // Builds notice:<identifier>. Intents that differ only in data count as different, so
        // identifiers a and b give two PendingIntents despite the shared request code.
        return new Intent(application, LocalNoticeReceiver.class).setData(Uri.fromParts("notice", identifier, null));
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Package-private so that LocalNoticeReceiver uses the same store; its keys are identifiers
     * scheduled but not yet shown or cancelled.
     */
    static SharedPreferences notices(Context context) {
        return context.getSharedPreferences("local_notices", Context.MODE_PRIVATE);
    }
}
