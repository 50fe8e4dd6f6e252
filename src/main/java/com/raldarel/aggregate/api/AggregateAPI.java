/*
 * Declares one facade over the game's services: application and activity lifecycle hooks, engine
 * messaging, login and account binding, payment, surveys, notifications, analytics, customer
 * service and ads. Most engine-facing calls take a JSON or plain string together with an
 * IUnityCallBack, while the unityRequestFunction variants return an int, String or boolean
 * directly. Factory.create returns AggregateAPIImpl, or AggregateAPIEmpty when building that
 * fails, so it never returns null.
 */
package com.raldarel.aggregate.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.PelnoVia.IUnityCallBack;
import com.PelnoVia.tool.ActResultRequest;
import com.raldarel.aggregate.api.impl.AggregateAPIEmpty;
import com.raldarel.aggregate.api.impl.AggregateAPIImpl;

import org.json.JSONObject;

/**
 * The aggregate API behind com.PelnoVia.Interface: host lifecycle, engine requests and one call
 * for each job of the wrapped SDKs.
 */
public interface AggregateAPI {

    class Factory {
        /**
         * The full implementation, or the empty one when it cannot be built.
         */
        public static AggregateAPI create() {
            // Catching Throwable rather than only Exception also covers errors raised while
            // building AggregateAPIImpl, such as a missing class or a failed static initializer,
            // so the process keeps running with the empty implementation.
            try {
                return new AggregateAPIImpl();
            } catch (Throwable t) {
                Log.e("AggregateAPI", "AggregateAPIImpl failed, using the empty one", t);
                return new AggregateAPIEmpty();
            }
        }
    }

    /**
     * The three application hooks take the Application object, and the activity hooks take the
     * Activity, matching the host's own callbacks.
     */
    void onApplicationCreate(Application application);

    void onApplicationAttachBaseContext(Application application, Context base);

    void onConfigurationChanged(Application application, Configuration newConfig);

    void onActivityCreate(Activity activity);

    /**
     * This overload also passes the saved instance state; the other form takes the activity alone.
     */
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

    void initWithUnity(String info);

    void initRaldaRelSdk();

    void setSDKInfo(String json);

    /**
     * The only member that returns a helper object instead of performing a call itself.
     */
    TaskExecutor getTaskExecutor();

    void copyToClipboard(String info);

    void copyFromClipboard(String info, IUnityCallBack callFunction);

    void getClientIdString(String content, IUnityCallBack callFunction);

    void getClientIdInt(String content, IUnityCallBack callFunction);

    /**
     * gaTrack and gaProfileTrack each take a single JSON string, unlike IGASDK's track calls,
     * which take typed arguments and a ParamsBuilder.
     */
    void gaProfileTrack(String json);

    void setUserId(String userId);

    void setGameId(String gameId);

    void gaTrack(String json);

    void getPhoneBindVerify(String content, IUnityCallBack callFunction);

    void bindAndLoginWithPhone(String json, IUnityCallBack callFunction);

    void getPhoneLoginVerify(String phoneId, IUnityCallBack callFunction);

    void loginWithPhone(String json, IUnityCallBack callFunction);

    void checkPhoneReg(String phone, IUnityCallBack callFunction);

    void bindAccount(String json, IUnityCallBack callFunction);

    void loginBySns(String json, IUnityCallBack callFunction);

    void getSnsInfo(String typeName, IUnityCallBack callFunction);

    void checkIdentity(String typeChannelName, IUnityCallBack callFunction);

    void updateServer(String url);

    void getServer(String content, IUnityCallBack callFunction);

    void survey(String json, IUnityCallBack callFunction);

    void surveyUpdate(String json, IUnityCallBack callFunction);

    void easySurvey(String content, IUnityCallBack callFunction);

    void getSurveyInfo(String content, IUnityCallBack callFunction);

    void refreshSurveyInfo(String content);

    void surveyInit();

    void agreePrivacy(String content);

    void surveyUserInfo(String json);

    /**
     * Unlike exitGame, loginOut takes no callback.
     */
    void loginOut(String json);

    void exitGame(String json, IUnityCallBack callFunction);

    void getPayTypes(String json, IUnityCallBack callFunction);

    void pay(String json, IUnityCallBack callFunction);

    void getLoginByToken(String strToken, IUnityCallBack callFunction);

    void loginByType(String strType, IUnityCallBack callFunction);

    void loginByGuest(String content, IUnityCallBack callFunction);

    void loginByPwd(String json, IUnityCallBack callFunction);

    void getLoginData(String strType, IUnityCallBack callFunction);

    void getLoginLastType(String content, IUnityCallBack callFunction);

    void unityRegCallBack(String info);

    /**
     * All four unityRequestFunction forms take the same info string and differ only in their
     * return type, so a synchronous query uses the form that matches the type it expects.
     */
    void unityRequestFunction(String info);

    int unityRequestFunctionInt(String info);

    String unityRequestFunctionString(String info);

    boolean unityRequestFunctionBool(String info);

    /**
     * sendMessage has three overloads (the message alone, a function name plus a message, and a
     * JSONObject), and sendMessageWithEvent adds an event type.
     */
    void sendMessage(String msg);

    void sendMessageWithEvent(String type, String msg);

    void sendMessage(String functionName, String msg);

    void sendMessage(JSONObject json);

    /**
     * sendError comes in two forms, with and without the Exception that caused it.
     */
    void sendError(String error, Exception ex);

    void sendError(String error);

    boolean isMultiDex();

    void sendLog(String msg);

    void thirdExtend(String content, IUnityCallBack callFunction);

    void thirdExtendWithCallback(String content, String data, IUnityCallBack callFunction);

    String getCallStack(Exception ex);

    /**
     * Registers a callback under one requestCode, the value that onActivityResult later receives
     * with the result.
     */
    void setActivityCallBack(int requestCode, ActResultRequest.Callback callback);

    void init(JSONObject obj);

    void setReceiveRemotePushEnable(boolean enable);

    void initThirdSDK(String sdkName, IUnityCallBack callback);

    void checkNotifyAuthorization(String params, IUnityCallBack callFunction);

    void jumpToSystemSetting(String params, IUnityCallBack callFunction);

    void registerLocalNotice(String json, IUnityCallBack callFunction);

    void removeOneLocalNotification(String json);

    void removeAllLocalNotification();

    void getAppId(String content, IUnityCallBack callFunction);

    void getGameId(String content, IUnityCallBack callFunction);

    void getCloudId(String content, IUnityCallBack callFunction);

    void showAIHelp(String json);

    void setCommonProperties(String json);

    void getPresetProperties(IUnityCallBack callback);

    void getDeviceId(IUnityCallBack callback);

    void setAIHelpUserInfo(String json);

    void resetAIHelpUserInfo(String json);

    void getFirebaseToken(IUnityCallBack callback);

    void getTDDistinctId(IUnityCallBack callback);

    void setTDDistinctId(String distinctId, IUnityCallBack callback);

    void calibrateTime(String time);

    void getInstallReferrer(IUnityCallBack callback);

    void onFirebaseTokenRefresh(String token);

    void showToast(String info);

    void initAd(IUnityCallBack callback);

    /**
     * loadAd, showAd and setAdFullScreenCallback match AdMobWrapper's calls of the same names;
     * here the second loadAd argument is named info rather than unitId.
     */
    void loadAd(AdvertisementApi.Type type, String info, IUnityCallBack callback);

    void showAd(AdvertisementApi.Type type, IUnityCallBack callback);

    void setAdFullScreenCallback(AdvertisementApi.Type type, IUnityCallBack callback);

    void logAFEvent(String json, IUnityCallBack callback);

    void testCrash(String type, IUnityCallBack callback);

    void nicaiEncode(String data, IUnityCallBack callback);

    void openInspector();

    void openAppsStore(String packageName, IUnityCallBack callback);

    void getDeviceInfo(IUnityCallBack callback);

    void GetAFUid(String content, IUnityCallBack callback);

    void setYidunUIPrivacyURLString(String json);
}
