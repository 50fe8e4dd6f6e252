/*
 * Supplies an AggregateAPI that does no work, so callers can hold a usable object when no real
 * implementation is present. Many methods that take an IUnityCallBack answer at once, on the
 * caller's thread, through callNotImplementation, which reports a fixed error string via onError.
 * Void notifications, lifecycle hooks and setters return without effect, value-returning methods
 * return null, 0 or false, and a handful of callback methods never invoke their callback. The
 * class has no fields, so every instance behaves the same and calls need no particular order.
 */
package com.raldarel.aggregate.api.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.PelnoVia.IUnityCallBack;
import com.PelnoVia.tool.ActResultRequest;
import com.raldarel.aggregate.api.AdvertisementApi;
import com.raldarel.aggregate.api.AggregateAPI;
import com.raldarel.aggregate.api.TaskExecutor;

import org.json.JSONObject;

public class AggregateAPIEmpty implements AggregateAPI {

    /**
     * Returns null, so callers that schedule work through the executor must check for it before
     * use.
     */
    @Override
    public TaskExecutor getTaskExecutor() {
        return null;
    }

    /**
     * Accepts any init data, including null, and keeps none of it, so later calls behave the same
     * whether or not init ran.
     */
    @Override
    public void init(JSONObject initInfo) {

    }

    @Override
    public void initWithUnity(String params) {

    }

    @Override
    public void initRaldaRelSdk() {

    }

    @Override
    public void setCommonProperties(String data) {

    }

    @Override
    public void unityRegCallBack(String info) {

    }

    /**
     * Answers through onError before returning rather than supplying an id; with a null callback
     * the call does nothing.
     */
    @Override
    public void getCloudId(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void getGameId(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void getClientIdString(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void getClientIdInt(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void agreePrivacy(String params) {

    }

    @Override
    public void loginOut(String params) {

    }

    @Override
    public void getPhoneBindVerify(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void bindAndLoginWithPhone(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void getPhoneLoginVerify(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void loginWithPhone(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void checkPhoneReg(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void bindAccount(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void loginBySns(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void getSnsInfo(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void checkIdentity(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void getServer(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    /**
     * Unlike most callback methods here, the callback is never invoked, and no crash is raised.
     */
    @Override
    public void testCrash(String params, IUnityCallBack cb) {

    }

    /**
     * sendLog and the sendMessage and sendError overloads below discard their input without
     * logging or forwarding it.
     */
    @Override
    public void sendLog(String msg) {

    }

    @Override
    public void sendMessage(JSONObject params) {

    }

    @Override
    public void sendMessage(String functionName, String msg) {

    }

    @Override
    public void sendMessageWithEvent(String event, String data) {

    }

    @Override
    public void sendMessage(String msg) {

    }

    @Override
    public void sendError(String message) {

    }

    @Override
    public void sendError(String message, Exception e) {

    }

    @Override
    public void gaTrack(String params) {

    }

    @Override
    public void gaProfileTrack(String params) {

    }

    @Override
    public void setGameId(String params) {

    }

    @Override
    public void setUserId(String params) {

    }

    @Override
    public void setSDKInfo(String params) {

    }

    /**
     * The callback is never invoked here, so a caller waiting for the event result gets no answer.
     */
    @Override
    public void logAFEvent(String params, IUnityCallBack cb) {

    }

    @Override
    public void updateServer(String params) {

    }

    /**
     * The four advertising methods from here through setAdFullScreenCallback ignore their
     * callbacks entirely; neither success nor error is reported, so ad flows must not wait on
     * them.
     */
    @Override
    public void loadAd(AdvertisementApi.Type adType, String params, IUnityCallBack cb) {

    }

    @Override
    public void showAd(AdvertisementApi.Type adType, IUnityCallBack cb) {

    }

    @Override
    public void initAd(IUnityCallBack cb) {

    }

    @Override
    public void setAdFullScreenCallback(AdvertisementApi.Type adType, IUnityCallBack cb) {

    }

    @Override
    public void calibrateTime(String params) {

    }

    @Override
    public void showToast(String params) {

    }

    @Override
    public void surveyUserInfo(String params) {

    }

    /**
     * The survey queries report an error through callNotImplementation, while refreshSurveyInfo
     * and surveyInit below do nothing.
     */
    @Override
    public void survey(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void surveyUpdate(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void easySurvey(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void getSurveyInfo(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void refreshSurveyInfo(String params) {

    }

    @Override
    public void surveyInit() {

    }

    /**
     * Reports false unconditionally, whatever the app's dex setup.
     */
    @Override
    public boolean isMultiDex() {
        return false;
    }

    /**
     * Exit and payment requests fail through onError, and no exit or payment is performed.
     */
    @Override
    public void exitGame(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void getPayTypes(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void pay(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void getLoginByToken(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void loginByType(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void loginByGuest(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void loginByPwd(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    /**
     * The four unityRequestFunction variants ignore params; the typed ones return null, 0 and
     * false, which callers cannot tell apart from a real result of that value.
     */
    @Override
    public void unityRequestFunction(String params) {
    }

    @Override
    public String unityRequestFunctionString(String params) {
        return null;
    }

    @Override
    public int unityRequestFunctionInt(String params) {
        return 0;
    }

    @Override
    public boolean unityRequestFunctionBool(String params) {
        return false;
    }

    /**
     * The application and activity lifecycle hooks through onActivityRequestPermissionsResult are
     * no-ops, so they can be forwarded in any order without side effects.
     */
    @Override
    public void onApplicationAttachBaseContext(Application application, Context base) {

    }

    @Override
    public void onApplicationCreate(Application application) {

    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {

    }

    @Override
    public void onActivityCreate(Activity activity) {

    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStart(Activity activity) {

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
    public void onActivityNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityDestroy(Activity activity) {

    }

    @Override
    public void onActivityBackPressed(Activity activity) {

    }

    /**
     * Results are dropped, including any meant for callbacks passed to setActivityCallBack.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityRestart(Activity activity) {

    }

    @Override
    public void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void getLoginLastType(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    /**
     * Neither resetAIHelpUserInfo nor setAIHelpUserInfo reaches any support SDK here; both discard
     * the JSON text.
     */
    @Override
    public void resetAIHelpUserInfo(String userInfo) {

    }

    @Override
    public void checkNotifyAuthorization(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void jumpToSystemSetting(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void registerLocalNotice(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    /**
     * No callback is invoked and no store page is opened.
     */
    @Override
    public void openAppsStore(String params, IUnityCallBack cb) {

    }

    @Override
    public void removeAllLocalNotification() {

    }

    @Override
    public void removeOneLocalNotification(String params) {

    }

    @Override
    public void getAppId(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }


    /**
     * Returns without calling cb, so no result of any kind is delivered.
     */
    @Override
    public void nicaiEncode(String params, IUnityCallBack cb) {

    }

    @Override
    public void thirdExtend(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }


    /**
     * Only cb is used; content and data are ignored.
     */
    @Override
    public void thirdExtendWithCallback(String content, String data, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void showAIHelp(String params) {

    }

    @Override
    public void copyToClipboard(String params) {

    }

    @Override
    public void copyFromClipboard(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void openInspector() {

    }

    @Override
    public void initThirdSDK(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void getLoginData(String params, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    /**
     * The callback is never invoked, unlike the identity getters that report through onError.
     */
    @Override
    public void GetAFUid(String params, IUnityCallBack cb) {

    }

    @Override
    public void setAIHelpUserInfo(String userInfo) {

    }

    /**
     * Fails through onError, while onFirebaseTokenRefresh below ignores the token, so no push
     * token passes through this class.
     */
    @Override
    public void getFirebaseToken(IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void onFirebaseTokenRefresh(String pushToken) {

    }

    @Override
    public void setReceiveRemotePushEnable(boolean enable) {

    }

    @Override
    public void getDeviceId(IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void setYidunUIPrivacyURLString(String url) {

    }

    @Override
    public void getTDDistinctId(IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void setTDDistinctId(String distinctId, IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    @Override
    public void getInstallReferrer(IUnityCallBack cb) {
        callNotImplementation(cb);
    }

    /**
     * getPresetProperties and getDeviceInfo below leave their callbacks uncalled.
     */
    @Override
    public void getPresetProperties(IUnityCallBack cb) {

    }

    /**
     * Returns null rather than a trace, even for a non-null exception.
     */
    @Override
    public String getCallStack(Exception e) {
        return null;
    }

    @Override
    public void getDeviceInfo(IUnityCallBack cb) {

    }

    /**
     * The callback is not stored, so it is never invoked for the given requestCode.
     */
    @Override
    public void setActivityCallBack(int requestCode, ActResultRequest.Callback callback) {

    }

    /**
     * 调用空实现
     */
    private void callNotImplementation(IUnityCallBack cb) {
        // A null callback is allowed and simply skipped, so callers can pass null for
        // fire-and-forget use.
        if (cb != null) {
            // The message is the same fixed string for every method routed here, so a receiver
            // cannot tell from it which call failed.
            cb.onError("Call the empty implementation of AggregateAPI");
        }
    }
}
