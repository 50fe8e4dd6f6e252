/*
 * Provides static entry points that a game engine layer calls, and forwards nearly every one of
 * them to a single shared AggregateAPI instance created when the class loads. The application and
 * activity lifecycle hooks pass straight through, so that instance sees the host's lifecycle.
 * onApplicationCreate should run first, because it runs the Cocos check and stores the application
 * as the shared context. Most feature calls come in pairs: one takes a String callback key and
 * wraps it in CocosHelper.JsCallbackAdapter, and the other takes an IUnityCallBack and passes it
 * on unchanged. A few methods work locally before forwarding: ad calls parse a JSON parameter and
 * stop early if parsing fails, SendError appends a stack trace, and the three-argument SendMessage
 * reaches UnityHelper only when isForJs is false.
 */
package com.PelnoVia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.PelnoVia.cocos.CocosHelper;
import com.PelnoVia.tool.ActResultRequest;
import com.PelnoVia.unity.UnityHelper;
import com.raldarel.aggregate.api.AdvertisementApi;
import com.raldarel.aggregate.api.AggregateAPI;

import org.json.JSONObject;

/**
 * Every member is static, so callers use the class without an instance and all of them share the
 * same aggregateAPI and context fields.
 */
public class Interface {
    private final static String TAG = "Interface";
    /**
     * Log.isLoggable is evaluated once, during class initialisation, because the field is static
     * final. Changing the log property for this tag later has no effect on log until the process
     * restarts.
     */
    public static final boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);

    /**
     * A single instance is built by the factory when the class is first touched and is never
     * replaced. Every forwarding method below talks to this one object, so lifecycle calls and
     * feature calls reach the same state.
     */
    private static AggregateAPI aggregateAPI = AggregateAPI.Factory.create();

    /**
     * Writes debug output only when DEBUG was true at class load. The error paths in LoadAd,
     * ShowAd and SetAdFullScreenCallback call Log.e directly, so this flag does not gate them.
     */
    public static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Only reports what CocosHelper decides. The three-argument SendMessage relies on this answer
     * to choose whether UnityHelper gets the message.
     */
    public static boolean isForJs() {
        return CocosHelper.isForJs();
    }

    /**
     * Null until onApplicationCreate assigns it, and assigned nowhere else in this class.
     */
    private static Context context;

    /**
     * Returns null if onApplicationCreate has not yet run, including from inside the
     * attachBaseContext hook, because Android calls attachBaseContext before Application.onCreate.
     */
    public static Context getContext() {
        return context;
    }

    // 初始化相关
    public static void onApplicationCreate(Application app) {
        // The Cocos check runs before the context is stored and before the aggregate API learns of
        // the application, so later calls such as isForJs already see its outcome.
        CocosHelper.checkForJs(app);
        context = app;
        aggregateAPI.onApplicationCreate(app);
    }

    // attachBaseContext
    public static void onApplicationAttachBaseContext(Application app, Context base) {
        // Android invokes attachBaseContext before onCreate, so this hook normally runs while
        // context is still null and before onApplicationCreate has done its work.
        aggregateAPI.onApplicationAttachBaseContext(app, base);
    }

    public static void onActivityCreate(Activity activity) {
        // Passes a null Bundle, which the aggregate API receives exactly as it would for a first
        // launch with no saved state.
        onActivityCreate(activity, null);
    }

    public static void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        aggregateAPI.onActivityCreate(activity, savedInstanceState);
    }

    /**
     * Each lifecycle hook hands the same activity to the shared instance. The host must call them
     * from the matching Activity callbacks, because this class gives the aggregate API no other
     * lifecycle signal.
     */
    public static void onActivityStart(Activity activity) {
        aggregateAPI.onActivityStart(activity);
    }

    public static void onActivityRestart(Activity activity) {
        aggregateAPI.onActivityRestart(activity);
    }

    public static void onActivityResume(Activity activity) {
        aggregateAPI.onActivityResume(activity);
    }

    public static void onActivityPause(Activity activity) {
        aggregateAPI.onActivityPause(activity);
    }

    public static void onActivityStop(Activity activity) {
        aggregateAPI.onActivityStop(activity);
    }

    public static void onActivityDestroy(Activity activity) {
        aggregateAPI.onActivityDestroy(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // No request-code matching happens here. Any pairing with handlers registered through
        // SetActivityCallBack is left to the aggregate API.
        aggregateAPI.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onActivityNewIntent(Activity activity, Intent intent) {
        aggregateAPI.onActivityNewIntent(activity, intent);
    }

    public static void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permission, int[] grantResult) {
        aggregateAPI.onActivityRequestPermissionsResult(activity, requestCode, permission, grantResult);
    }

    /**
     * The string is passed on unchanged, with no parsing or validation in this class.
     */
    public static void InitWithUnity(String str) {
        aggregateAPI.initWithUnity(str);
    }

    public static void InitRaldaRelSdk() {
        aggregateAPI.initRaldaRelSdk();
    }

    public static void SetSDKInfo(String str) {
        aggregateAPI.setSDKInfo(str);
    }

    public static void CopyToClipboard(String text) {
        aggregateAPI.copyToClipboard(text);
    }

    public static void CopyFromClipboard(String str, String cb) {
        // Pattern used by most paired methods: the String argument is a callback key for the
        // JavaScript side and is wrapped in a new JsCallbackAdapter on every call, so two calls
        // with the same key produce two separate adapters.
        aggregateAPI.copyFromClipboard(str, new CocosHelper.JsCallbackAdapter(cb));
    }

    /**
     * The Unity form skips the adapter and gives the caller's IUnityCallBack object straight to
     * the aggregate API.
     */
    public static void CopyFromClipboard(String str, IUnityCallBack cb) {
        aggregateAPI.copyFromClipboard(str, cb);
    }

    public static void GetClientIdString(String str, String cb) {
        aggregateAPI.getClientIdString(str, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void GetClientIdString(String str, IUnityCallBack cb) {
        aggregateAPI.getClientIdString(str, cb);
    }

    public static void GetClientIdInt(String str, String cb) {
        aggregateAPI.getClientIdInt(str, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void GetClientIdInt(String str, IUnityCallBack cb) {
        aggregateAPI.getClientIdInt(str, cb);
    }

    /**
     * The analytics calls here and in GATrack are fire-and-forget. They take one data string and
     * return nothing, so the caller gets no success or failure signal.
     */
    public static void GAProfileTrack(String data) {
        aggregateAPI.gaProfileTrack(data);
    }

    public static void SetUserId(String uid) {
        aggregateAPI.setUserId(uid);
    }

    public static void SetGameId(String gameId) {
        aggregateAPI.setGameId(gameId);
    }

    // 统计相关
    public static void GATrack(String data) {
        aggregateAPI.gaTrack(data);
    }

    // 登录相关
    public static void GetPhoneBindVerify(String data, String cb) {
        // The verification, login and bind methods in this block forward their data string
        // untouched. Any result comes back only through the callback, not as a return value.
        aggregateAPI.getPhoneBindVerify(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void GetPhoneBindVerify(String data, IUnityCallBack cb) {
        aggregateAPI.getPhoneBindVerify(data, cb);
    }

    public static void LoginAsGuest(String cb) {
        // Fixes the data argument to an empty string. LoginAsGuest(cb) therefore behaves like
        // LoginByGuest("", cb).
        aggregateAPI.loginByGuest("", new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void LoginAsGuest(IUnityCallBack cb) {
        aggregateAPI.loginByGuest("", cb);
    }

    public static void BindAndLoginWithPhone(String data, String cb) {
        aggregateAPI.bindAndLoginWithPhone(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void BindAndLoginWithPhone(String data, IUnityCallBack cb) {
        aggregateAPI.bindAndLoginWithPhone(data, cb);
    }

    public static void GetPhoneLoginVerify(String data, String cb) {
        aggregateAPI.getPhoneLoginVerify(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void GetPhoneLoginVerify(String data, IUnityCallBack cb) {
        aggregateAPI.getPhoneLoginVerify(data, cb);
    }

    public static void LoginWithPhone(String data, String cb) {
        aggregateAPI.loginWithPhone(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void LoginWithPhone(String data, IUnityCallBack cb) {
        aggregateAPI.loginWithPhone(data, cb);
    }

    public static void LoginByPwd(String data, String cb) {
        aggregateAPI.loginByPwd(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void LoginByPwd(String data, IUnityCallBack cb) {
        aggregateAPI.loginByPwd(data, cb);
    }

    public static void CheckPhoneReg(String data, String cb) {
        aggregateAPI.checkPhoneReg(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void CheckPhoneReg(String data, IUnityCallBack cb) {
        aggregateAPI.checkPhoneReg(data, cb);
    }

    public static void BindAccount(String data, String cb) {
        aggregateAPI.bindAccount(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void BindAccount(String data, IUnityCallBack cb) {
        aggregateAPI.bindAccount(data, cb);
    }

    public static void LoginBySns(String data, String cb) {
        aggregateAPI.loginBySns(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void LoginBySns(String data, IUnityCallBack cb) {
        aggregateAPI.loginBySns(data, cb);
    }

    public static void GetSnsInfo(String data, String cb) {
        aggregateAPI.getSnsInfo(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void GetSnsInfo(String data, IUnityCallBack cb) {
        aggregateAPI.getSnsInfo(data, cb);
    }

    public static void CheckIdentity(String data, String cb) {
        aggregateAPI.checkIdentity(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void CheckIdentity(String data, IUnityCallBack cb) {
        aggregateAPI.checkIdentity(data, cb);
    }

    /**
     * No callback exists for this call, so a caller cannot tell when the update has been applied.
     * GetServer is the paired query.
     */
    public static void UpdateServer(String data) {
        aggregateAPI.updateServer(data);
    }

    public static void GetServer(String data, String cb) {
        aggregateAPI.getServer(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void GetServer(String data, IUnityCallBack cb) {
        aggregateAPI.getServer(data, cb);
    }

    // 调查问卷相关
    public static void Survey(String data, String cb) {
        aggregateAPI.survey(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void Survey(String data, IUnityCallBack cb) {
        aggregateAPI.survey(data, cb);
    }

    public static void SurveyUpdate(String data, String cb) {
        aggregateAPI.surveyUpdate(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void SurveyUpdate(String data, IUnityCallBack cb) {
        aggregateAPI.surveyUpdate(data, cb);
    }

    public static void EasySurvey(String data, String cb) {
        aggregateAPI.easySurvey(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void EasySurvey(String data, IUnityCallBack cb) {
        aggregateAPI.easySurvey(data, cb);
    }

    public static void GetSurveyInfo(String data, String cb) {
        aggregateAPI.getSurveyInfo(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void GetSurveyInfo(String data, IUnityCallBack cb) {
        aggregateAPI.getSurveyInfo(data, cb);
    }

    public static void RefreshSurveyInfo(String data) {
        aggregateAPI.refreshSurveyInfo(data);
    }

    public static void SurveyInit() {
        aggregateAPI.surveyInit();
    }

    public static void AgreePrivacy(String data) {
        aggregateAPI.agreePrivacy(data);
    }

    public static void SurveyUserInfo(String data) {
        aggregateAPI.surveyUserInfo(data);
    }

    // 登录相关
    public static void LoginOut(String data) {
        // Logout takes no callback. ExitGame, just below, is the exit call that reports back
        // through one.
        aggregateAPI.loginOut(data);
    }

    public static void ExitGame(String data, String cb) {
        aggregateAPI.exitGame(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void ExitGame(String data, IUnityCallBack cb) {
        aggregateAPI.exitGame(data, cb);
    }

    // 支付相关
    public static void GetPayTypes(String data, String cb) {
        aggregateAPI.getPayTypes(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void GetPayTypes(String data, IUnityCallBack cb) {
        aggregateAPI.getPayTypes(data, cb);
    }

    public static void Pay(String data, String cb) {
        // The payment data string is forwarded as given. This class does no parsing, so a
        // malformed order is only rejected, if at all, by the aggregate API through the callback.
        aggregateAPI.pay(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void Pay(String data, IUnityCallBack cb) {
        aggregateAPI.pay(data, cb);
    }
    // 登录相关

    public static void GetLoginByToken(String data, String cb) {
        aggregateAPI.getLoginByToken(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void GetLoginByToken(String data, IUnityCallBack cb) {
        aggregateAPI.getLoginByToken(data, cb);
    }

    public static void LoginByType(String data, String cb) {
        aggregateAPI.loginByType(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void LoginByType(String data, IUnityCallBack cb) {
        aggregateAPI.loginByType(data, cb);
    }

    public static void LoginByGuest(String data, String cb) {
        aggregateAPI.loginByGuest(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void LoginByGuest(String data, IUnityCallBack cb) {
        aggregateAPI.loginByGuest(data, cb);
    }

    public static void GetLoginData(String data, String cb) {
        aggregateAPI.getLoginData(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void GetLoginData(String data, IUnityCallBack cb) {
        aggregateAPI.getLoginData(data, cb);
    }

    public static void GetLoginLastType(String data, String cb) {
        aggregateAPI.getLoginLastType(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void GetLoginLastType(String data, IUnityCallBack cb) {
        aggregateAPI.getLoginLastType(data, cb);
    }

    public static void thirdExtend(String data, String cb) {
        aggregateAPI.thirdExtend(data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void thirdExtend(String data, IUnityCallBack cb) {
        aggregateAPI.thirdExtend(data, cb);
    }

    /**
     * Unlike thirdExtend, the key is passed as a separate first argument rather than being folded
     * into the data string.
     */
    public static void ThirdExtendWithCallback(String key, String data, String cb) {
        aggregateAPI.thirdExtendWithCallback(key, data, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void ThirdExtendWithCallback(String key, String data, IUnityCallBack cb) {
        aggregateAPI.thirdExtendWithCallback(key, data, cb);
    }

    /**
     * The registration string is forwarded as is and nothing is stored here.
     */
    public static void UnityRegCallBack(String str) {
        aggregateAPI.unityRegCallBack(str);
    }

    public static void UnityRequestFunction(String data) {
        aggregateAPI.unityRequestFunction(data);
    }

    /**
     * These three variants are synchronous: the value the aggregate API returns goes straight back
     * to the caller, unlike the callback-based methods.
     */
    public static int UnityRequestFunctionInt(String data) {
        return aggregateAPI.unityRequestFunctionInt(data);
    }

    public static String UnityRequestFunctionString(String data) {
        return aggregateAPI.unityRequestFunctionString(data);
    }

    public static boolean UnityRequestFunctionBool(String data) {
        return aggregateAPI.unityRequestFunctionBool(data);
    }

    public static void SetYidunUIPrivacyURLString(String str) {
        aggregateAPI.setYidunUIPrivacyURLString(str);
    }

    public static void SendMessage(String go, String fun, String para) {
        // The message goes to UnityHelper only when isForJs is false. On the JavaScript path it is
        // silently dropped, with no log and no fallback.
        if (!isForJs()) {
            UnityHelper.sendMessage(go, fun, para);
        }

    }

    public static void SendMessageWithEvent(String event, String msg) {
        aggregateAPI.sendMessageWithEvent(event, msg);
    }

    /**
     * This two-argument overload always forwards to the aggregate API whatever isForJs says,
     * unlike the three-argument version above, which talks to UnityHelper directly.
     */
    public static void SendMessage(String tag, String msg) {
        aggregateAPI.sendMessage(tag, msg);
    }

    public static void SendError(String tag, Exception e) {
        // Builds one string from the tag, a newline and the aggregate API's rendering of the
        // stack. For example, tag "pay" yields "pay\n" followed by the stack text, which is then
        // sent through the single-string SendError.
        SendError(tag + "\n" + GetCallStrack(e));
    }

    public static void SendError(String error) {
        aggregateAPI.sendError(error);
    }

    /**
     * Returns the aggregate API's answer synchronously and caches nothing.
     */
    public static boolean IsMultiDex() {
        return aggregateAPI.isMultiDex();
    }

    public static void SendLog(String log) {
        aggregateAPI.sendLog(log);
    }

    public static String GetCallStrack(Exception e) {
        // The stack text is produced by the aggregate API, not by Throwable methods called here,
        // so its format is whatever that API chooses.
        return aggregateAPI.getCallStack(e);
    }

    /**
     * Registers a handler under a request code. The results themselves arrive through
     * onActivityResult, which passes them to the same shared instance.
     */
    public static void SetActivityCallBack(int requestCode, ActResultRequest.Callback cb) {
        aggregateAPI.setActivityCallBack(requestCode, cb);
    }

    /**
     * Unlike the string-based calls, this one takes an already-built JSONObject, so any parsing
     * from text must happen before the call.
     */
    public static void Init(JSONObject data) {
        aggregateAPI.init(data);
    }

    public static void ReceiveRemoteNoteInfo(String bundle) {
        // Every call switches remote push receipt on with a fixed true, and no method in this
        // class ever switches it off.
        aggregateAPI.setReceiveRemotePushEnable(true);
    }

    public static void InitThirdSDK(String channelId, String cb) {
        aggregateAPI.initThirdSDK(channelId, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void InitThirdSDK(String channelId, IUnityCallBack cb) {
        aggregateAPI.initThirdSDK(channelId, cb);
    }

    public static void CheckNotifyAuthorization(String providerId, String cb) {
        aggregateAPI.checkNotifyAuthorization(providerId, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void CheckNotifyAuthorization(String providerId, IUnityCallBack cb) {
        aggregateAPI.checkNotifyAuthorization(providerId, cb);
    }

    public static void JumpToSystemSetting(String providerId, String cb) {
        aggregateAPI.jumpToSystemSetting(providerId, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void JumpToSystemSetting(String providerId, IUnityCallBack cb) {
        aggregateAPI.jumpToSystemSetting(providerId, cb);
    }

    /**
     * The entry point is spelled RegistLocalNotice while the forwarded method is
     * registerLocalNotice, so callers on the engine side must use this spelling.
     */
    public static void RegistLocalNotice(String requestInfoStr, String cb) {
        aggregateAPI.registerLocalNotice(requestInfoStr, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void RegistLocalNotice(String requestInfoStr, IUnityCallBack cb) {
        aggregateAPI.registerLocalNotice(requestInfoStr, cb);
    }

    public static void RemoveOneLocalNotification(String identifier) {
        aggregateAPI.removeOneLocalNotification(identifier);
    }

    public static void RemoveAllLocalNotification(String requestInfoStr) {
        aggregateAPI.removeAllLocalNotification();
    }

    public static void GetAppId(String providerId, String cb) {
        aggregateAPI.getAppId(providerId, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void GetAppId(String providerId, IUnityCallBack cb) {
        aggregateAPI.getAppId(providerId, cb);
    }

    public static void GetGameId(String providerId, String cb) {
        aggregateAPI.getGameId(providerId, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void GetGameId(String providerId, IUnityCallBack cb) {
        aggregateAPI.getGameId(providerId, cb);
    }

    public static void GetCloudId(String providerId, String cb) {
        aggregateAPI.getCloudId(providerId, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void GetCloudId(String providerId, IUnityCallBack cb) {
        aggregateAPI.getCloudId(providerId, cb);
    }

    public static void ShowAIHelp(String conversationId) {
        aggregateAPI.showAIHelp(conversationId);
    }

    public static void SetAIHelpUserInfo(String aiHelpSDKUserInfoStr) {
        aggregateAPI.setAIHelpUserInfo(aiHelpSDKUserInfoStr);
    }

    public static void ResetAIHelpUserInfo(String requestInfoStr) {
        aggregateAPI.resetAIHelpUserInfo(requestInfoStr);
    }

    public static void SetCommonProperties(String event_properties) {
        aggregateAPI.setCommonProperties(event_properties);
    }

    public static void GetPresetProperties(String requestInfoStr, String cb) {
        aggregateAPI.getPresetProperties(new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void GetPresetProperties(String requestInfoStr, IUnityCallBack cb) {
        aggregateAPI.getPresetProperties(cb);
    }

    public static void GetDeviceId(String providerId, String cb) {
        aggregateAPI.getDeviceId(new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void GetDeviceId(String providerId, IUnityCallBack cb) {
        aggregateAPI.getDeviceId(cb);
    }

    public static void GetDeviceInfo(String providerId, String cb) {
        aggregateAPI.getDeviceInfo(new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void GetDeviceInfo(String providerId, IUnityCallBack cb) {
        aggregateAPI.getDeviceInfo(cb);
    }

    public static void GetTDDistinctId(String providerId, String cb) {
        aggregateAPI.getTDDistinctId(new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void GetTDDistinctId(String providerId, IUnityCallBack cb) {
        aggregateAPI.getTDDistinctId(cb);
    }

    public static void SetTDDistinctId(String distinctId, String cb) {
        aggregateAPI.setTDDistinctId(distinctId, new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void SetTDDistinctId(String distinctId, IUnityCallBack cb) {
        aggregateAPI.setTDDistinctId(distinctId, cb);
    }

    /**
     * The timestamp stays a string here. Conversion or validation, if any, happens in the
     * aggregate API.
     */
    public static void CalibrateTime(String timestamp) {
        aggregateAPI.calibrateTime(timestamp);
    }

    public static void GetFirebaseToken(String requestInfoStr, String cb) {
        aggregateAPI.getFirebaseToken(new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void GetFirebaseToken(String requestInfoStr, IUnityCallBack cb) {
        aggregateAPI.getFirebaseToken(cb);
    }

    public static void GetInstallReferrer(String requestInfoStr, String cb) {
        aggregateAPI.getInstallReferrer(new CocosHelper.JsCallbackAdapter(cb));
    }

    public static void GetInstallReferrer(String requestInfoStr, IUnityCallBack cb) {
        aggregateAPI.getInstallReferrer(cb);
    }

    public static void showToast(String msg) {
        aggregateAPI.showToast(msg);
    }

    public static void InitAd(String unity_callback, String callback_key) {
        // Only callback_key is wrapped and forwarded, and no IUnityCallBack overload exists for ad
        // initialisation.
        aggregateAPI.initAd(new CocosHelper.JsCallbackAdapter(callback_key));
    }

    public static void LoadAd(String load_ad_param, String callback_key) {
        // fromJson returns null when the parameter cannot be parsed. In that case the method logs
        // and returns before touching the aggregate API, so the callback is never invoked.
        AdvertisementApi.AdRequest adRequest = AdvertisementApi.AdRequest.fromJson(load_ad_param);
        if (adRequest == null) {
            Log.e(TAG, "load ad param json parse failed");
            return;
        }
        // Loading needs both the ad type and the unit id taken from the parsed request.
        aggregateAPI.loadAd(adRequest.type, adRequest.unitId, new CocosHelper.JsCallbackAdapter(callback_key));
    }

    public static void ShowAd(String show_ad_param, String callback_key) {
        // The same parse-or-abort step as LoadAd, but showing uses only the parsed type, and any
        // unitId in the JSON is ignored.
        AdvertisementApi.AdRequest adRequest = AdvertisementApi.AdRequest.fromJson(show_ad_param);
        if (adRequest == null) {
            Log.e(TAG, "load ad param json parse failed");
            return;
        }
        aggregateAPI.showAd(adRequest.type, new CocosHelper.JsCallbackAdapter(callback_key));
    }

    public static void ShowAd(String show_ad_param, IUnityCallBack callback) {
        // The Unity form parses the same way, and on failure the IUnityCallBack is never called,
        // so the caller must not wait on it indefinitely.
        AdvertisementApi.AdRequest adRequest = AdvertisementApi.AdRequest.fromJson(show_ad_param);
        if (adRequest == null) {
            Log.e(TAG, "load ad param json parse failed");
            return;
        }
        aggregateAPI.showAd(adRequest.type, callback);
    }

    public static void OpenInspector(String open_inspector_param) {
        aggregateAPI.openInspector();
    }

    public static void SetAdFullScreenCallback(String ad_param, String callback_key) {
        // ad_param is parsed as a full AdRequest JSON object, not as a bare type string. A
        // malformed value skips registration and only logs.
        AdvertisementApi.AdRequest adRequest = AdvertisementApi.AdRequest.fromJson(ad_param);
        if (adRequest == null) {
            Log.e(TAG, "load ad param json parse failed");
            return;
        }
        aggregateAPI.setAdFullScreenCallback(adRequest.type, new CocosHelper.JsCallbackAdapter(callback_key));
    }

    public static void GetAFUid(String key, String callback_key) {
        // Only the callback-key form exists for this call and for LogAFEvent, so Unity callers
        // have no IUnityCallBack overload for them.
        aggregateAPI.GetAFUid(key, new CocosHelper.JsCallbackAdapter(callback_key));
    }

    public static void LogAFEvent(String json, String callback_key) {
        aggregateAPI.logAFEvent(json, new CocosHelper.JsCallbackAdapter(callback_key));
    }

    /**
     * Paired like the others: the IUnityCallBack form passes the callback straight on, and the
     * String form wraps the key in a new adapter.
     */
    public static void TestCrash(String key, IUnityCallBack callback) {
        aggregateAPI.testCrash(key, callback);
    }

    public static void TestCrash(String key, String callback_key) {
        aggregateAPI.testCrash(key, new CocosHelper.JsCallbackAdapter(callback_key));
    }

    public static void NicaiEncode(String key, IUnityCallBack callback) {
        aggregateAPI.nicaiEncode(key, callback);
    }

    public static void NicaiEncode(String key, String callback_key) {
        aggregateAPI.nicaiEncode(key, new CocosHelper.JsCallbackAdapter(callback_key));
    }

    public static void OpenAppsStore(String json, String callback_key) {
        // The JSON string goes to the aggregate API unparsed. Both overloads forward the same
        // arguments and differ only in how the callback is supplied.
        aggregateAPI.openAppsStore(json, new CocosHelper.JsCallbackAdapter(callback_key));
    }

    public static void OpenAppsStore(String json, IUnityCallBack callback) {
        aggregateAPI.openAppsStore(json, callback);
    }
}
