/*
 * Routes calls between the Unity game layer and a set of SDK wrappers, and forwards Android
 * application and activity lifecycle events to those wrappers. onApplicationCreate must run first:
 * it initialises the info objects, creates the DataPreferences store that the lifecycle, init and
 * consent methods read, and sets up each wrapper. onActivityCreate records the main activity,
 * copies the init info into preferences, and either starts the login, survey and push SDKs at once
 * or waits for a stored privacy-consent flag; most later lifecycle events reach the sdk, push and
 * ad wrappers only while consent holds. Calls from Unity are mostly JSON strings that are parsed
 * into fields and passed to one wrapper, with results returned through IUnityCallBack. Messages,
 * logs and errors go back to Unity through Interface.SendMessage on the object named by
 * CallBackObjectName.
 */
package com.raldarel.aggregate.api.impl;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.PelnoVia.IUnityCallBack;
import com.PelnoVia.Interface;
import com.PelnoVia.tool.ActResultRequest;
import com.raldarel.aggregate.api.AIHelpWrapper;
import com.raldarel.aggregate.api.AdMobWrapper;
import com.raldarel.aggregate.api.AdvertisementApi;
import com.raldarel.aggregate.api.AggregateAPI;
import com.raldarel.aggregate.api.ApplovinMaxWrapper;
import com.raldarel.aggregate.api.AppsFlyerWrapper;
import com.raldarel.aggregate.api.BuglyWrapper;
import com.raldarel.aggregate.api.DataCallBack;
import com.raldarel.aggregate.api.GASDKWrapper;
import com.raldarel.aggregate.api.InstallReferrerWrapper;
import com.raldarel.aggregate.api.PushSDKWrapper;
import com.raldarel.aggregate.api.SDKWrapper;
import com.raldarel.aggregate.api.SecurityWrapper;
import com.raldarel.aggregate.api.SurveyWrapper;
import com.raldarel.aggregate.api.TaskExecutor;
import com.raldarel.aggregate.api.impl.model.AIHelpInfo;
import com.raldarel.aggregate.api.impl.model.SurveyInitInfo;
import com.raldarel.aggregate.api.impl.utils.DeviceUtils;
import com.raldarel.aggregate.api.impl.work.WorkManagerTaskExecutor;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AggregateAPIImpl implements AggregateAPI {

    /**
     * Name of the Unity game object that every message sent to Unity is addressed to;
     * sendMessage(String) calls the method named by CallBackFunctionName on it, while the other
     * send paths name their own function.
     */
    private static final String CallBackObjectName = "CallBackObject";
    private static final String CallBackFunctionName = "OnSDKCallBack";

    private static final String TAG = "AggregateAPIImpl";
    /**
     * Evaluated once when the class loads, so changing the log level for this tag later does not
     * switch the debug logs in this class on or off.
     */
    public static final boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);

    /**
     * Never changed in this class, so isMultiDex always returns false.
     */
    private boolean isMultiDex = false;
    private Application application;
    /**
     * Created with the object and filled by init() in onApplicationCreate; its values feed the
     * wrappers and are copied into preferences by onActivityCreate.
     */
    private SurveyInitInfo initInfo = new SurveyInitInfo();
    /**
     * Assigned in onApplicationCreate; the lifecycle, init and consent methods dereference it, so
     * none of them may be called before that method has run.
     */
    private DataPreferences dataPreferences;
    /**
     * Fetched lazily from the application on the first clipboard call and then reused by both
     * clipboard methods.
     */
    private ClipboardManager clipboard = null;
    /**
     * Set by onActivityCreate and used as the context for SDK init, UI-thread work and intents;
     * the methods that use it without a null check need an activity to have been created first.
     */
    private Activity mainActivity = null;
    private AIHelpInfo aiHelpInfo = new AIHelpInfo();

    private ActResultRequest actResultRequest;
    /**
     * Maps request codes to callbacks registered by setActivityCallBack; a second registration for
     * the same code replaces the first, and no entry is removed in this class.
     */
    private SparseArray<ActResultRequest.Callback> sCallbacks = new SparseArray<>();

    /**
     * Maps a Unity listener name to the Unity function that sendMessageWithEvent should call;
     * filled by unityRegCallBack.
     */
    private HashMap<String, String> mapCallBack = new HashMap<>();
    /**
     * isInit, isInitRaldaRelSdk and isPrivacyInit are once-only guards for init, initRaldaRelSdk
     * and surveyInit. isCallBack turns on when Unity first calls unityRequestFunction and gates
     * forwarding of default messages, errors and logs to Unity.
     */
    private volatile boolean isInit = false;
    private volatile boolean isInitRaldaRelSdk = false;
    private volatile boolean isPrivacyInit = false;
    private volatile boolean isCallBack = false;
    /**
     * Starts true and is not changed in this class, so the logcat output in the send methods is
     * always written.
     */
    private volatile boolean isLog = true;

    /**
     * Each wrapper receives this instance from its factory when this object is constructed.
     */
    private final SurveyWrapper surveyWrapper = SurveyWrapper.Factory.create(this);
    private final GASDKWrapper gasdkWrapper = GASDKWrapper.Factory.create(this);
    private final SDKWrapper sdkWrapper = SDKWrapper.Factory.create(this);
    private final PushSDKWrapper pushWrapper = PushSDKWrapper.Factory.create(this);
    private final AppsFlyerWrapper appsFlyerWrapper = AppsFlyerWrapper.Factory.create(this);
    private final ApplovinMaxWrapper applovinMaxWrapper = ApplovinMaxWrapper.Factory.create(this);
    private final BuglyWrapper buglyWrapper = BuglyWrapper.Factory.create(this);
    /**
     * Returned as is by getTaskExecutor, so every caller shares this one executor.
     */
    private final TaskExecutor executor = new WorkManagerTaskExecutor();
    private final AIHelpWrapper aiHelpWrapper = AIHelpWrapper.Factory.create(this);
    private final AdMobWrapper adMobWrapper = AdMobWrapper.Factory.create(this);
    private final SecurityWrapper securityWrapper = SecurityWrapper.Factory.create(this);
    private final InstallReferrerWrapper installReferrerWrapper = InstallReferrerWrapper.Factory.create(this);

    /**
     * Must run before any other call, since it sets application and dataPreferences. The info
     * objects are initialised before the wrappers because gasdkWrapper and aiHelpWrapper take them
     * as arguments.
     */
    @Override
    public void onApplicationCreate(Application application) {
        try {
            if (DEBUG) {
                Log.d(TAG, "onApplicationCreate");
            }
            this.application = application;
            initInfo.init();
            aiHelpInfo.init();
            dataPreferences = new DataPreferences(application);

            // If any call in this block throws, the calls after it are skipped and the error is
            // only logged, so the remaining wrappers stay uninitialised.
            sdkWrapper.onApplicationCreate(application);
            surveyWrapper.onApplicationCreate(application);
            // GA is initialised with initInfo before the game_start event is tracked on it.
            gasdkWrapper.initGASDK(application, initInfo);
            gasdkWrapper.track("game_start");
            pushWrapper.onApplicationCreate(application);
            aiHelpWrapper.init(application, aiHelpInfo);
            adMobWrapper.onApplicationCreate(application);
            appsFlyerWrapper.onApplicationCreate(application);
            buglyWrapper.onApplicationCreate(application);
        } catch (Exception e) {
            Log.e(TAG, "onApplicationCreate error ", e);
        }

        // Outside the try block, so securityWrapper is still set up when an earlier wrapper threw
        // an Exception.
        securityWrapper.onApplicationCreate(application);
    }

    /**
     * Forwards the base-context hook to the three wrappers that take it; no consent check applies
     * here.
     */
    @Override
    public void onApplicationAttachBaseContext(Application application, Context base) {
        sdkWrapper.onApplicationAttachBaseContext(application, base);
        appsFlyerWrapper.onApplicationAttachBaseContext(application, base);
        securityWrapper.onApplicationAttachBaseContext(application, base);
    }

    /**
     * Configuration changes go to the sdk and security wrappers only, with no consent check.
     */
    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {
        sdkWrapper.onConfigurationChanged(application, newConfig);
        securityWrapper.onConfigurationChanged(application, newConfig);
    }

    /**
     * Delegates with a null saved state.
     */
    @Override
    public void onActivityCreate(Activity activity) {
        onActivityCreate(activity, null);
    }

    /**
     * Precondition: onApplicationCreate has run, since dataPreferences is read straight away.
     */
    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        if (DEBUG) {
            Log.d(TAG, "onActivityCreate activity: " + activity);
        }
        // Recorded before any init so that initWithUnity and the wrappers use this activity.
        mainActivity = activity;
        // Rewrites the stored init info when none was stored yet or when the stored clientIdInt
        // differs from the current one; for example, stored 5 and current 7 rewrites every key,
        // while stored 7 and current 7 leaves them as they are.
        if (!dataPreferences.GetBooleanVal("isInitWithUnity") ||
                dataPreferences.GetIntVal("clientIdInt") != initInfo.getClientIdInt()) {
            dataPreferences.SetBooleanVal("isInitWithUnity", true);

            dataPreferences.SetBooleanVal("enableDebug", initInfo.isEnableDebug());
            dataPreferences.SetBooleanVal("enableSurvey", initInfo.getEnableSurvey());
            dataPreferences.SetIntVal("cloudId", initInfo.getCloudId());
            dataPreferences.SetIntVal("gameID", initInfo.getGameID());
            dataPreferences.SetIntVal("clientIdInt", initInfo.getClientIdInt());

            dataPreferences.SetStringVal("appId", initInfo.getAppId());
            dataPreferences.SetStringVal("clientId", initInfo.getClientId());
            dataPreferences.SetStringVal("projectId", initInfo.getProjectId());
            dataPreferences.SetStringVal("spaceName", initInfo.getSpaceName());
            dataPreferences.SetStringVal("surveyHttpUrl", initInfo.getSurveyHttpUrl());
            dataPreferences.SetStringVal("surveyTcpUrl", initInfo.getSurveyTcpUrl());
            dataPreferences.SetStringVal("loginAndPayServerUrl", initInfo.getLoginAndPayServerUrl());
        }
        // Without consent, initialisation and the create event wait for a listener on the
        // "isAgreePrivacy" key and run only once the stored flag reads true. With consent, both
        // run now.
        if (!isAgreePrivacy()) {
            // The callback reads the stored flag again and acts only when it is true, so a change
            // of the key to false does nothing.
            dataPreferences.AddListen("isAgreePrivacy", new DataCallBack() {
                @Override
                public void Callback(String key) {
                    if (dataPreferences.GetBooleanVal("isAgreePrivacy")) {
                        // The create event, held back by the consent check, is forwarded first.
                        // Passes false so that the start and resume events, which already reached
                        // this class while the consent check held sdkWrapper back, are replayed to
                        // sdkWrapper here.
                        sdkWrapper.onActivityCreate(activity, savedInstanceState);
                        pushWrapper.onActivityCreate(activity, savedInstanceState);
                        adMobWrapper.onActivityCreate(activity, savedInstanceState);
                        securityWrapper.onActivityCreate(activity, savedInstanceState);
                        initWithUnity("", false);
                    }
                }
            });
        } else {
            // With consent, init runs before the wrappers' create events and passes true, because
            // onActivityStart and onActivityResume will forward those events normally.
            initWithUnity("", true);
            sdkWrapper.onActivityCreate(activity, savedInstanceState);
            pushWrapper.onActivityCreate(activity, savedInstanceState);
            adMobWrapper.onActivityCreate(activity, savedInstanceState);
            securityWrapper.onActivityCreate(activity, savedInstanceState);
        }
    }

    /**
     * Forwarded only with consent. Like restart, resume and new-intent, this calls RegListener
     * whether or not consent is given; pause and stop do not call it.
     */
    @Override
    public void onActivityStart(Activity activity) {
        if (DEBUG) {
            Log.d(TAG, "onActivityStart activity: " + activity);
        }
        if (isAgreePrivacy()) {
            sdkWrapper.onActivityStart(activity);
            pushWrapper.onActivityStart(activity);
            adMobWrapper.onActivityStart(activity);
        }
        dataPreferences.RegListener();
    }

    /**
     * Same consent gate and RegListener call as onActivityStart.
     */
    @Override
    public void onActivityRestart(Activity activity) {
        if (DEBUG) {
            Log.d(TAG, "onActivityRestart activity: " + activity);
        }
        if (isAgreePrivacy()) {
            sdkWrapper.onActivityRestart(activity);
            pushWrapper.onActivityRestart(activity);
            adMobWrapper.onActivityRestart(activity);
        }
        dataPreferences.RegListener();
    }

    /**
     * Same consent gate and RegListener call as onActivityStart.
     */
    @Override
    public void onActivityResume(Activity activity) {
        if (DEBUG) {
            Log.d(TAG, "onActivityResume activity: " + activity);
        }
        if (isAgreePrivacy()) {
            sdkWrapper.onActivityResume(activity);
            pushWrapper.onActivityResume(activity);
            adMobWrapper.onActivityResume(activity);
        }
        dataPreferences.RegListener();
    }

    /**
     * Pause and stop forward only with consent and leave the preference listener registration
     * alone.
     */
    @Override
    public void onActivityPause(Activity activity) {
        if (DEBUG) {
            Log.d(TAG, "onActivityPause activity: " + activity);
        }
        if (isAgreePrivacy()) {
            sdkWrapper.onActivityPause(activity);
            pushWrapper.onActivityPause(activity);
            adMobWrapper.onActivityPause(activity);
        }
    }

    @Override
    public void onActivityStop(Activity activity) {
        if (DEBUG) {
            Log.d(TAG, "onActivityStop activity: " + activity);
        }
        if (isAgreePrivacy()) {
            sdkWrapper.onActivityStop(activity);
            pushWrapper.onActivityStop(activity);
            adMobWrapper.onActivityStop(activity);
        }
    }

    /**
     * Forwards the destroy event when consent holds, then ends the whole process through
     * killProcess on its own pid.
     */
    @Override
    public void onActivityDestroy(Activity activity) {
        if (DEBUG) {
            Log.d(TAG, "onActivityDestroy activity: " + activity);
        }
        if (isAgreePrivacy()) {
            sdkWrapper.onActivityDestroy(activity);
            pushWrapper.onActivityDestroy(activity);
            adMobWrapper.onActivityDestroy(activity);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        dataPreferences.UnRegListener();
    }

    /**
     * Back presses reach the three wrappers with no consent check, unlike the other activity
     * events.
     */
    @Override
    public void onActivityBackPressed(Activity activity) {
        sdkWrapper.onActivityBackPressed(activity);
        pushWrapper.onActivityBackPressed(activity);
        adMobWrapper.onActivityBackPressed(activity);
    }

    /**
     * The wrappers see the result only with consent; the registered callback below runs either
     * way.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (DEBUG) {
            Log.d(TAG, "onActivityResult activity: " +
                    activity + ", requestCode: " + requestCode + ", resultCode: " + resultCode);
        }
        if (isAgreePrivacy()) {
            sdkWrapper.onActivityResult(activity, requestCode, resultCode, data);
            pushWrapper.onActivityResult(activity, requestCode, resultCode, data);
            adMobWrapper.onActivityResult(activity, requestCode, resultCode, data);
        }
        // The callback registered for this request code by setActivityCallBack gets the result.
        ActResultRequest.Callback callback = sCallbacks.get(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        }
    }

    @Override
    public void onActivityNewIntent(Activity activity, Intent intent) {
        if (DEBUG) {
            Log.d(TAG, "onActivityNewIntent activity: " + activity);
        }
        if (isAgreePrivacy()) {
            sdkWrapper.onActivityNewIntent(activity, intent);
            pushWrapper.onActivityNewIntent(activity, intent);
            adMobWrapper.onActivityNewIntent(activity, intent);
        }
        dataPreferences.RegListener();
    }

    /**
     * Permission results go to the push and ad wrappers only, with no consent check; sdkWrapper
     * does not get them.
     */
    @Override
    public void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (DEBUG) {
            Log.d(TAG, "onActivityResult activity: " + activity + ", requestCode: " + requestCode + ", \n" +
                    "permissions: " + Arrays.toString(permissions) + ", grantResults: " + Arrays.toString(grantResults));
        }
        pushWrapper.onActivityRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        adMobWrapper.onActivityRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Public entry point: does nothing without consent, and passes true so sdkWrapper gets no
     * replayed start and resume events. The info argument is only logged.
     */
    @Override
    public void initWithUnity(String info) {
        if (isAgreePrivacy()) {
            initWithUnity(info, true);
        }
    }

    /**
     * Shared by the public entry point and the consent listener in onActivityCreate; every call
     * runs the two init steps and push init with mainActivity as the context.
     */
    private void initWithUnity(String content, boolean onResume) {
        if (DEBUG) {
            Log.d(TAG, "initWithUnity content: " + content);
        }
        // initRaldaRelSdk and surveyInit each send an error and return if no config is stored.
        // Push init runs either way.
        initRaldaRelSdk();
        surveyInit();
        pushWrapper.initPushSDK(mainActivity, initInfo);

        // Start is replayed before resume so that sdkWrapper sees the usual lifecycle order.
        if (!onResume) {
            sdkWrapper.onActivityStart(mainActivity);
            sdkWrapper.onActivityResume(mainActivity);
        }
    }

    /**
     * Needs the stored isInitWithUnity flag, set by onActivityCreate or setSDKInfo, and runs
     * sdkWrapper.initSDK at most once per instance.
     */
    @Override
    public void initRaldaRelSdk() {
        if (DEBUG) {
            Log.d(TAG, "initRaldaRelSdk");
        }
        if (!dataPreferences.GetBooleanVal("isInitWithUnity")) {
            sendError("SurveyInit Error not set initInfo! ");
            return;
        }
        if (isInitRaldaRelSdk) {
            return;
        }
        // The flag is set before initSDK runs, so later calls return early whatever the outcome.
        // appId is parsed as a decimal int, so a non-numeric value makes parseInt throw to the
        // caller.
        isInitRaldaRelSdk = true;
        sdkWrapper.initSDK(mainActivity, Integer.parseInt(initInfo.getAppId()), initInfo.getClientId(), initInfo.getLoginAndPayServerUrl());
    }

    /**
     * Parses the JSON into initInfo; when initInfo reports itself invalid the error goes to
     * sendError and nothing is stored. Malformed JSON is reported with its call stack.
     */
    @Override
    public void setSDKInfo(String json) {
        if (DEBUG) {
            Log.d(TAG, "setSDKInfo content: " + json);
        }
        try {
            JSONObject obj = new JSONObject(json);
            initInfo.setFromJson(obj);
            if (initInfo.isInvalid()) {
                sendError("SurveyInitUnity Function Error  msg  -> " + json + "<- error: ");
                return;
            }
            // Valid info has its keys copied into preferences before the flag is set.
            dataPreferences.AddVals(obj);
            // Marks the config as present, which lets initRaldaRelSdk and surveyInit proceed.
            dataPreferences.SetBooleanVal("isInitWithUnity", true);
        } catch (JSONException ex) {
            sendError("SurveyInitUnity Function Error  msg  -> " + json + "<- error: " + ex.toString(), ex);
        }
    }

    @Override
    public TaskExecutor getTaskExecutor() {
        return executor;
    }

    /**
     * Writes info as a plain-text clip labelled data; if the clipboard service cannot be obtained,
     * it returns without reporting an error.
     */
    @Override
    public void copyToClipboard(String info) {
        if (DEBUG) {
            Log.d(TAG, "copyToClipboard info: " + info);
        }
        if (clipboard == null) {
            clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) {
                return;
            }
        }
        ClipData clip = ClipData.newPlainText("data", info);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Calls onError with an empty message when there is no clipboard, no clip, or a clip that is
     * not plain text; otherwise sends the text of the first item to onSuccess. The info argument
     * is only logged.
     */
    @Override
    public void copyFromClipboard(String info, IUnityCallBack callFunction) {
        if (DEBUG) {
            Log.d(TAG, "copyFromClipboard info: " + info);
        }
        if (clipboard == null) {
            clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            callFunction.onError("");
            return;
        }
        if (!clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            callFunction.onError("");
            return;
        }
        ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
        callFunction.onSuccess(item.getText().toString());
    }

    /**
     * Returns the client id held in initInfo, not the copy in preferences; a null callback means
     * nothing happens.
     */
    @Override
    public void getClientIdString(String content, IUnityCallBack callFunction) {
        if (DEBUG) {
            Log.d(TAG, "getClientIdString content: " + content);
        }
        if (callFunction == null) {
            return;
        }
        callFunction.onSuccess(initInfo.getClientId());
    }

    /**
     * The int client id is sent as its decimal string, so 7 becomes "7".
     */
    @Override
    public void getClientIdInt(String content, IUnityCallBack callFunction) {
        if (DEBUG) {
            Log.d(TAG, "getClientIdInt content:" + content);
        }
        if (callFunction == null) {
            return;
        }
        callFunction.onSuccess(String.valueOf(initInfo.getClientIdInt()));
    }

    /**
     * Expects keys profileType and jsonInfo; missing keys become empty strings through optString.
     * Parse failures are logged through sdkWrapper.log instead of being sent to Unity through
     * sendError.
     */
    @Override
    public void gaProfileTrack(String json) {
        try {
            if (DEBUG) {
                Log.d(TAG, "gaProfileTrack info: " + json);
            }
            JSONObject obj = new JSONObject(json);
            String profileType = obj.optString("profileType");
            String jsonInfo = obj.optString("jsonInfo");
            gasdkWrapper.profileTrack(profileType, jsonInfo);
        } catch (JSONException ex) {
            sdkWrapper.log("GAProfileTrack Function Error  msg  -> " + json + "<- error: " + ex);
        }
    }

    /**
     * The same id is passed to the GA, sdk, push and crash wrappers, in that order.
     */
    @Override
    public void setUserId(String userId) {
        if (DEBUG) {
            Log.d(TAG, "setUserId userId: " + userId);
        }
        gasdkWrapper.setUserId(userId);
        sdkWrapper.setUserId(userId);
        pushWrapper.setUserId(userId);
        buglyWrapper.setUserId(userId);
    }

    /**
     * Only the GA wrapper takes the game id.
     */
    @Override
    public void setGameId(String gameId) {
        if (DEBUG) {
            Log.d(TAG, "setGameId gameId: " + gameId);
        }
        gasdkWrapper.setGameId(gameId);
    }

    /**
     * Reads eventType, logEventKey and jsonInfo with optString, so {"eventType":"a"} leads to
     * track("a", "", ""). Parse errors are logged through sdkWrapper, not sent to Unity.
     */
    @Override
    public void gaTrack(String json) {
        try {
            if (DEBUG) {
                Log.d(TAG, "gaTrack info: " + json);
            }
            JSONObject obj = new JSONObject(json);
            String eventType = obj.optString("eventType");
            String logEventKey = obj.optString("logEventKey");
            String jsonInfo = obj.optString("jsonInfo");
            gasdkWrapper.track(eventType, logEventKey, jsonInfo);
        } catch (JSONException ex) {
            sdkWrapper.log("GATrack Function Error  msg  -> " + json + "<- error: " + ex.toString());
        }
    }

    /**
     * Reads phoneId and userId; on a parse error sendError reports it and callFunction is never
     * called.
     */
    @Override
    public void getPhoneBindVerify(String content, IUnityCallBack callFunction) {
        try {
            if (DEBUG) {
                Log.d(TAG, "getPhoneBindVerify info: " + content);
            }
            JSONObject obj = new JSONObject(content);
            String phoneId = obj.optString("phoneId");
            String userId = obj.optString("userId");
            sdkWrapper.getPhoneBindVerify(phoneId, userId, callFunction);
        } catch (JSONException ex) {
            sendError("GetPhoneBindVerify Function Error  msg  -> " + content + "<- error: " + ex.toString(), ex);
        }
    }

    /**
     * Reads phoneId and code; on a parse error sendError reports it and the callback is not
     * called.
     */
    @Override
    public void bindAndLoginWithPhone(String json, IUnityCallBack callFunction) {
        try {
            if (DEBUG) {
                Log.d(TAG, "bindAndLoginWithPhone info: " + json);
            }
            JSONObject obj = new JSONObject(json);
            String phoneId = obj.optString("phoneId");
            String codeStr = obj.optString("code");
            sdkWrapper.bindAndLoginWithPhone(phoneId, codeStr, callFunction);
        } catch (JSONException ex) {
            sendError("BindAndLoginWithPhone Function Error  msg  -> " + json + "<- error: " + ex.toString(), ex);
        }
    }

    /**
     * An empty or null phoneId returns without calling the callback at all.
     */
    @Override
    public void getPhoneLoginVerify(String phoneId, IUnityCallBack callFunction) {
        if (DEBUG) {
            Log.d(TAG, "getPhoneLoginVerify phoneId: " + phoneId);
        }
        if (TextUtils.isEmpty(phoneId)) {
            return;
        }
        sdkWrapper.getPhoneLoginVerify(phoneId, callFunction);
    }

    /**
     * Reads phoneId and code and hands them to the wrapper; parse errors go to sendError.
     */
    @Override
    public void loginWithPhone(String json, IUnityCallBack callFunction) {
        try {
            if (DEBUG) {
                Log.d(TAG, "loginWithPhone info: " + json);
            }
            JSONObject obj = new JSONObject(json);
            String phoneId = obj.optString("phoneId");
            String codeStr = obj.optString("code");
            sdkWrapper.loginWithPhone(phoneId, codeStr, callFunction);
        } catch (JSONException ex) {
            sendError("LoginWithPhone Function Error  msg  -> " + json + "<- error: " + ex.toString(), ex);
        }
    }

    /**
     * Passed straight through with no empty check, unlike getPhoneLoginVerify.
     */
    @Override
    public void checkPhoneReg(String phone, IUnityCallBack callFunction) {
        if (DEBUG) {
            Log.d(TAG, "checkPhoneReg phoneId: " + phone);
        }
        sdkWrapper.checkPhoneReg(phone, callFunction);
    }

    @Override
    public void bindAccount(String json, IUnityCallBack callFunction) {
        try {
            if (DEBUG) {
                Log.d(TAG, "bindAccount content: " + json);
            }
            JSONObject obj = new JSONObject(json);
            String typeChannelName = obj.optString("typeChannelName");
            String uidStr = obj.optString("uId");
            sdkWrapper.bindAccount(typeChannelName, uidStr, callFunction);
        } catch (JSONException ex) {
            sendError("BindAccount Function Error  msg  -> " + json + "<- error: " + ex.toString(), ex);
        }
    }

    /**
     * The JSON is passed through unparsed; any Exception thrown by the wrapper is caught and sent
     * to Unity as an error.
     */
    @Override
    public void loginBySns(String json, IUnityCallBack callFunction) {
        try {
            if (DEBUG) {
                Log.d(TAG, "loginBySns content: " + json);
            }
            sdkWrapper.loginBySns(json, callFunction);
        } catch (Exception ex) {
            sendError("loginBySns Function Error  msg  -> " + json + "<- error: " + ex.toString(), ex);
        }
    }

    /**
     * Any Exception thrown by the wrapper is caught and reported through sendError with its call
     * stack.
     */
    @Override
    public void getSnsInfo(String typeName, IUnityCallBack callFunction) {
        try {
            if (DEBUG) {
                Log.d(TAG, "getSnsInfo typeName: " + typeName);
            }
            sdkWrapper.getSnsInfo(typeName, callFunction);
        } catch (Exception ex) {
            sendError("getSnsInfo Function Error  msg  -> " + typeName + "<- error: " + ex.toString(), ex);
        }
    }

    @Override
    public void checkIdentity(String typeChannelName, IUnityCallBack callFunction) {
        if (DEBUG) {
            Log.d(TAG, "checkIdentity typeChannelName: " + typeChannelName);
        }
        sdkWrapper.checkIdentity(typeChannelName, callFunction);
    }

    /**
     * The url reaches sdkWrapper as given, with no parsing or validation.
     */
    @Override
    public void updateServer(String url) {
        if (DEBUG) {
            Log.d(TAG, "updateServer serverUrl: " + url);
        }
        sdkWrapper.updateServer(url);
    }

    @Override
    public void getServer(String content, IUnityCallBack callFunction) {
        if (DEBUG) {
            Log.d(TAG, "getServer content: " + content);
        }
        sdkWrapper.getServer(content, callFunction);
    }

    /**
     * Reads citizenId and playerName; a missing key gives an empty string.
     */
    @Override
    public void survey(String json, IUnityCallBack callFunction) {
        try {
            if (DEBUG) {
                Log.d(TAG, "survey info: " + json);
            }
            JSONObject obj = new JSONObject(json);
            String citizenId = obj.optString("citizenId");
            String playerName = obj.optString("playerName");
            surveyWrapper.survey(citizenId, playerName, callFunction);
        } catch (JSONException ex) {
            sendError("Survey Function Error  msg  -> " + json + "<- error: " + ex, ex);
        }
    }

    /**
     * Takes both the current and the old citizenId and playerName; the old keys are spelled with a
     * capital O.
     */
    @Override
    public void surveyUpdate(String json, IUnityCallBack callFunction) {
        try {
            if (DEBUG) {
                Log.d(TAG, "surveyUpdate info: " + json);
            }
            JSONObject obj = new JSONObject(json);
            String citizenId = obj.optString("citizenId");
            String playerName = obj.optString("playerName");
            String OldCitizenId = obj.optString("OldCitizenId");
            String OldPlayerName = obj.optString("OldPlayerName");
            surveyWrapper.surveyUpdate(citizenId, playerName, OldCitizenId, OldPlayerName, callFunction);
        } catch (JSONException ex) {
            sendError("SurveyUpdate Function Error  msg  -> " + json + "<- error: " + ex, ex);
        }
    }

    /**
     * content is only logged; the wrapper gets just the callback.
     */
    @Override
    public void easySurvey(String content, IUnityCallBack callFunction) {
        if (DEBUG) {
            Log.d(TAG, "easySurvey content: " + content);
        }
        surveyWrapper.easySurvey(callFunction);
    }

    @Override
    public void getSurveyInfo(String content, IUnityCallBack callFunction) {
        if (DEBUG) {
            Log.d(TAG, "getSurveyInfo content: " + content);
        }
        surveyWrapper.getSurveyInfo(callFunction);
    }

    /**
     * content is only logged; no callback is taken or called.
     */
    @Override
    public void refreshSurveyInfo(String content) {
        if (DEBUG) {
            Log.d(TAG, "refreshSurveyInfo content: " + content);
        }
        surveyWrapper.refreshSurveyInfo();
    }

    /**
     * Runs surveyWrapper.initSurvey at most once, and only when init info is stored and consent
     * holds; agreePrivacy and initWithUnity both call it, and the guard makes any later call
     * return.
     */
    @Override
    public void surveyInit() {
        if (DEBUG) {
            Log.d(TAG, "surveyInit");
        }
        if (!dataPreferences.GetBooleanVal("isInitWithUnity")) {
            sendError("SurveyInit  Error not set initInfo! ");
            return;
        }
        if (!isAgreePrivacy()) {
            sendError("SurveyInit  Error not Agree Privacy! ");
            return;
        }
        if (DEBUG) {
            Log.d(TAG, "surveyInit isPrivacyInit: " + isPrivacyInit);
        }
        if (isPrivacyInit) {
            return;
        }
        // Set only after both checks pass, so a call rejected for missing info or consent can be
        // retried later.
        isPrivacyInit = true;
        surveyWrapper.initSurvey(mainActivity, initInfo);
    }

    /**
     * Stores consent, which the listener added by onActivityCreate checks, then starts the survey
     * straight away.
     */
    @Override
    public void agreePrivacy(String content) {
        if (DEBUG) {
            Log.d(TAG, "agreePrivacy content" + content);
        }
        dataPreferences.SetBooleanVal("isAgreePrivacy", true);
        surveyInit();
    }

    /**
     * userId is read with optInt, so a missing or non-numeric value gives 0.
     */
    @Override
    public void surveyUserInfo(String json) {
        try {
            if (DEBUG) {
                Log.d(TAG, "surveyUserInfo");
            }
            JSONObject obj = new JSONObject(json);
            int userId = obj.optInt("userId");
            String jwtToken = obj.optString("jwtToken");
            surveyWrapper.surveyUserInfo(userId, jwtToken);
        } catch (JSONException ex) {
            sendError("SurveyUserInfo Function Error  msg  -> " + json + "<- error: " + ex, ex);
        }
    }

    /**
     * Parsing and logout both run on mainActivity's UI thread, so a parse error is also reported
     * from there; onActivityCreate must have run first.
     */
    @Override
    public void loginOut(String json) {
        if (DEBUG) {
            Log.d(TAG, "loginOut content" + json);
        }
        mainActivity.runOnUiThread(() -> {
            try {
                JSONObject obj = new JSONObject(json);
                String sdkName = obj.optString("sdkName");
                boolean cleanSdk = obj.optBoolean("cleanSdk");
                sdkWrapper.logout(sdkName, cleanSdk);
            } catch (JSONException ex) {
                sendError("LoginOut Function Error  msg  -> " + json + "<- error: " + ex.toString(), ex);
            }
        });
    }

    @Override
    public void exitGame(String json, IUnityCallBack callFunction) {
        if (DEBUG) {
            Log.d(TAG, "exitGame content" + json);
        }
        sdkWrapper.exitGame(json, callFunction);
    }

    @Override
    public void getPayTypes(String json, IUnityCallBack callFunction) {
        sdkWrapper.getPayTypes(json, callFunction);
    }

    /**
     * The payload is logged through sendLog, which reaches Unity only after isCallBack is set.
     */
    @Override
    public void pay(String json, IUnityCallBack callFunction) {
        sendLog("SDKAdapter Interface PayUinty receive ->" + json + "<-");

        sdkWrapper.pay(json, callFunction);
    }

    @Override
    public void getLoginByToken(String strToken, IUnityCallBack callFunction) {
        if (DEBUG) {
            Log.d(TAG, "getLoginByToken strToken" + strToken);
        }
        sdkWrapper.loginByToken(strToken, callFunction);
    }

    @Override
    public void loginByType(String strType, IUnityCallBack callFunction) {
        if (DEBUG) {
            Log.d(TAG, "loginByType strType" + strType);
        }
        sdkWrapper.loginByType(strType, callFunction);
    }

    @Override
    public void loginByGuest(String content, IUnityCallBack callFunction) {
        if (DEBUG) {
            Log.d(TAG, "loginByGuest");
        }
        sdkWrapper.loginByGuest(content, callFunction);
    }

    /**
     * Reads the account and pwd keys; on a parse error the callback is not called.
     */
    @Override
    public void loginByPwd(String json, IUnityCallBack callFunction) {
        try {
            if (DEBUG) {
                Log.d(TAG, "loginByPwd");
            }
            JSONObject obj = new JSONObject(json);
            String usernameStr = obj.optString("account");
            String pwdStr = obj.optString("pwd");
            sdkWrapper.loginByPwd(usernameStr, pwdStr, callFunction);
        } catch (JSONException ex) {
            sendError("LoginWithPhone Function Error  msg  -> " + json + "<- error: " + ex.toString(), ex);
        }
    }

    /**
     * strType is only logged; the wrapper call is posted to mainActivity's UI thread.
     */
    @Override
    public void getLoginData(String strType, IUnityCallBack callFunction) {
        if (DEBUG) {
            Log.d(TAG, "getLoginData strType" + strType);
        }
        mainActivity.runOnUiThread(() -> sdkWrapper.getLoginData(callFunction));
    }

    @Override
    public void getLoginLastType(String content, IUnityCallBack callFunction) {
        if (DEBUG) {
            Log.d(TAG, "getLoginLastType content" + content);
        }
        sdkWrapper.getLoginLastType(callFunction);
    }

    /**
     * Registers which Unity function handles a listener; the newest name replaces an older one.
     * For example {"ListenerName":"Login","FunctionName":"OnLogin"} makes
     * sendMessageWithEvent("Login", m) call OnLogin on CallBackObject with m. A missing key throws
     * and is reported.
     */
    @Override
    public void unityRegCallBack(String info) {
        try {
            sendLog("SDKAdapter Interface UnityRegCallBack receive ->" + info + "<-");
            JSONObject obj = new JSONObject(info);
            String listenerName = obj.getString("ListenerName");
            String functionName = obj.getString("FunctionName");
            if (!mapCallBack.containsKey(listenerName)) {
                mapCallBack.put(listenerName, functionName);
            } else {
                mapCallBack.remove(listenerName);
                mapCallBack.put(listenerName, functionName);
            }
        } catch (Exception ex) {
            sendError("UnityRegCallBack Error  msg  -> " + info + "<- error: " + ex.toString(), ex);
        }
    }

    /**
     * isCallBack is set before anything else, so the log below and any error already reach Unity,
     * and from here on sendMessage(String), sendError and sendLog forward as well. Only module
     * Init is handled.
     */
    @Override
    public void unityRequestFunction(String info) {
        try {
            isCallBack = true;
            sendLog("SDKAdapter Interface UnityRequestFunction receive ->" + info + "<-");
            JSONObject obj = new JSONObject(info);
            String moduleName = obj.getString("ModuleName");
            switch (moduleName) {
                case "Init":
                    init(obj);
                    break;
                default:
                    sendError("UnityRequestFunction : not support function name ->" + info + "<-", null);
                    break;
            }

        } catch (Exception ex) {
            sendError("UnityRequestFunction Error  msg  -> " + info + "<- error: " + ex.toString(), ex);
        }
    }

    /**
     * Always returns 0; module RealName is accepted silently, while any other name or a missing
     * ModuleName sends an error.
     */
    @Override
    public int unityRequestFunctionInt(String info) {
        try {
            sendLog("SDKInterface UnityRequestFunctionInt receive ->" + info + "<-");
            JSONObject obj = new JSONObject(info);
            String moduleName = obj.getString("ModuleName");
            switch (moduleName) {
                case "RealName":
                    break;
                default:
                    sendError("UnityRequestFunctionInt : not support function name ->" + info + "<-", null);
                    break;
            }
        } catch (Exception ex) {
            sendError("UnityRequestFunctionInt Error  msg  -> " + info + "<- error: " + ex.toString(), ex);
        }
        return 0;
    }

    /**
     * Module Other returns an empty string; any other name returns "0" after an error, and
     * malformed JSON or a missing ModuleName also returns "0".
     */
    @Override
    public String unityRequestFunctionString(String info) {
        try {
            sendLog("SDKInterface UnityRequestFunctionString receive ->" + info + "<-");
            JSONObject obj = new JSONObject(info);
            String moduleName = obj.getString("ModuleName");
            switch (moduleName) {
                case "Other":
                    return "";
                default:
                    sendError("UnityRequestFunctionString : not support function name ->" + info + "<-", null);
                    return "0";
            }
        } catch (Exception ex) {
            sendError("UnityRequestFunctionString Error  msg  -> " + info + "<- error: " + ex.toString(), ex);
            return "0";
        }
    }

    /**
     * Always returns false; a present ModuleName still produces an error, and a missing one
     * produces an error through the catch.
     */
    @Override
    public boolean unityRequestFunctionBool(String info) {
        try {
            sendLog("SDKInterface UnityRequestFunctionBool receive ->" + info + "<-");
            JSONObject obj = new JSONObject(info);
            // No boolean module is supported; only the presence of the module name is checked
            obj.getString("ModuleName");
            sendError("UnityRequestFunctionString : not support function name ->" + info + "<-", null);
            return false;
        } catch (Exception ex) {
            sendError("UnityRequestFunctionString Error  msg  -> " + info + "<- error: " + ex.toString(), ex);
            return false;
        }
    }

    /**
     * Default channel: sends msg to OnSDKCallBack on CallBackObject, but only once isCallBack is
     * set; before that the message is only logged.
     */
    @Override
    public void sendMessage(String msg) {
        if (isLog) {
            Log.d("Unity", "SendMessage ->" + msg + "<-");
        }
        if (isCallBack) {
            Interface.SendMessage(CallBackObjectName, CallBackFunctionName, msg);
        }
    }

    /**
     * Looks up the function that unityRegCallBack stored for type; an unregistered type sends an
     * error naming the type instead of a message.
     */
    @Override
    public void sendMessageWithEvent(String type, String msg) {
        if (mapCallBack.containsKey(type)) {
            sendMessage(mapCallBack.get(type), msg);
        } else {
            sendError("SendMessage Error not find callback function type: " + type + " msg  -> " + msg);
        }
    }

    /**
     * Unlike sendMessage(String), this sends whether or not isCallBack is set.
     */
    @Override
    public void sendMessage(String functionName, String msg) {
        if (isLog) {
            Log.d("Unity", "SendMessage ->" + msg + "<-");
        }
        Interface.SendMessage(CallBackObjectName, functionName, msg);
    }

    /**
     * Sends the JSON's string form through the default channel.
     */
    @Override
    public void sendMessage(JSONObject json) {
        sendMessage(json.toString());
    }

    /**
     * Appends a newline and the call stack; with a null ex the stack is empty, so "bad" becomes
     * "bad\n".
     */
    @Override
    public void sendError(String error, Exception ex) {
        sendError(error + "\n" + getCallStack(ex));
    }

    /**
     * Errors reach the Unity function Error_CB only after isCallBack is set. An Exception thrown
     * while sending is caught and logged, not rethrown to the caller.
     */
    @Override
    public void sendError(String error) {
        try {
            if (isLog) {
                Log.e("Unity", "SendError ->" + error + "<-");
            }
            if (isCallBack) {
                sendMessage("Error_CB", error);
            }

        } catch (Exception ex) {
            if (isLog) {
                Log.e("Unity", "SendError Exception ->" + ex.toString() + "\n" + getCallStack(ex) + "<-");
            }
        }
    }

    @Override
    public boolean isMultiDex() {
        return isMultiDex;
    }

    /**
     * Logs go to the Unity function Log_CB once isCallBack is set; when isLog is false nothing
     * happens at all.
     */
    @Override
    public void sendLog(String msg) {
        if (isLog) {
            Log.d("Unity", "SendLog ->" + msg + "<-");
            try {
                if (isCallBack) {
                    sendMessage("Log_CB", msg);
                }
            } catch (Exception ex) {
                Log.e("Unity", "SendLog Exception ->" + ex.toString() + "<-");
            }
        }
    }

    /**
     * Passed through to sdkWrapper unchanged.
     */
    @Override
    public void thirdExtend(String content, IUnityCallBack callFunction) {
        sdkWrapper.thirdExtend(content, callFunction);
    }

    @Override
    public void thirdExtendWithCallback(String content, String data, IUnityCallBack callFunction) {
        sdkWrapper.thirdExtendWithCallback(content, data, callFunction);
    }

    @Override
    public String getCallStack(Exception ex) {
        String callStack = "";
        if (ex == null) {
            return "";
        }
        StackTraceElement[] stackTrace = ex.getStackTrace();
        if (stackTrace != null) {
            for (int i = 0; i < stackTrace.length; i++) {
                callStack = callStack + "\t at " + stackTrace[i].getClassName() + "." + stackTrace[i].getMethodName() + "(" + stackTrace[i].getFileName() + ":" + stackTrace[i].getLineNumber() + ")" + "\n";
            }
        }
        return callStack;
    }

    /**
     * onActivityResult later hands the result for this code to the callback.
     */
    @Override
    public void setActivityCallBack(int requestCode, ActResultRequest.Callback callback) {
        sCallbacks.put(requestCode, callback);
    }

    /**
     * Only marks the instance as initialised on the first call; the JSON is not read.
     */
    @Override
    public void init(JSONObject obj) {
        if (this.isInit) {
            return;
        }
        this.isInit = true;
    }

    @Override
    public void setReceiveRemotePushEnable(boolean enable) {
        pushWrapper.setReceiveRemotePushEnable(enable);
    }

    /**
     * Names must match exactly, case included; an unknown name does nothing and the callback is
     * never called.
     */
    @Override
    public void initThirdSDK(String sdkName, IUnityCallBack callback) {
        if ("appsflyer".equals(sdkName)) {
            appsFlyerWrapper.initAppsFlyer(callback);
        } else if ("appsflyer-adrevenue".equals(sdkName)) {
            appsFlyerWrapper.initAdrevenue(callback);
        } else if ("bugly".equals(sdkName)) {
            buglyWrapper.initBugly(callback);
        } else if ("applovinMax".equals(sdkName)) {
            applovinMaxWrapper.initApplovinMax(callback);
        }
    }

    @Override
    public void checkNotifyAuthorization(String params, IUnityCallBack callFunction) {
        pushWrapper.checkNotifyAuthorization(params, callFunction);
    }

    /**
     * Replies "0" when there is no live activity or starting the settings screen throws, and "1"
     * once it was started; a null callback is allowed.
     */
    @Override
    public void jumpToSystemSetting(String params, IUnityCallBack callFunction) {
        if (mainActivity == null || mainActivity.isFinishing()) {
            if (callFunction != null) {
                callFunction.onError("0");
            }
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Opens this app's details page in system settings, addressed by a package URI
                    // built from the activity's package name.
                    mainActivity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.fromParts("package", mainActivity.getPackageName(), null)));
                    if (callFunction != null) {
                        callFunction.onSuccess("1");
                    }
                } catch (Exception e) {
                    if (callFunction != null) {
                        callFunction.onError("0");
                    }
                }
            }
        });
    }

    /**
     * The JSON and callback go to the push wrapper as they are.
     */
    @Override
    public void registerLocalNotice(String json, IUnityCallBack callFunction) {
        pushWrapper.sendLocalNotification(json, callFunction);
    }

    @Override
    public void removeOneLocalNotification(String json) {
        pushWrapper.cancelNotification(json);
    }

    @Override
    public void removeAllLocalNotification() {
        pushWrapper.cancelAllNotification();
    }

    /**
     * Returns the app id held in initInfo as a string; a null callback means nothing happens.
     */
    @Override
    public void getAppId(String content, IUnityCallBack callFunction) {
        if (DEBUG) {
            Log.d(TAG, "getAppId content:" + content);
        }
        if (callFunction == null) {
            return;
        }
        callFunction.onSuccess(String.valueOf(initInfo.getAppId()));
    }

    /**
     * Returns the game id held in initInfo as a string; a null callback is a silent return.
     */
    @Override
    public void getGameId(String content, IUnityCallBack callFunction) {
        if (DEBUG) {
            Log.d(TAG, "getGameId content:" + content);
        }
        if (callFunction == null) {
            return;
        }
        callFunction.onSuccess(String.valueOf(initInfo.getGameID()));
    }

    /**
     * Returns the cloud id held in initInfo as a string; a null callback is a silent return.
     */
    @Override
    public void getCloudId(String content, IUnityCallBack callFunction) {
        if (DEBUG) {
            Log.d(TAG, "getCloudId content:" + content);
        }
        if (callFunction == null) {
            return;
        }
        callFunction.onSuccess(String.valueOf(initInfo.getCloudId()));
    }

    /**
     * The json is ignored; only the entrance id is used when there is no welcome message,
     * otherwise both the entrance id and the message.
     */
    @Override
    public void showAIHelp(String json) {
        if (aiHelpInfo.getWelcomeMessage() == null) {
            aiHelpWrapper.showWithEntranceId(aiHelpInfo.getEntranceId());
        } else {
            aiHelpWrapper.showWithApiConfig(aiHelpInfo.getEntranceId(), aiHelpInfo.getWelcomeMessage());
        }
    }

    @Override
    public void setCommonProperties(String json) {
        if (DEBUG) {
            Log.d(TAG, "commonProperties" + json);
        }
        gasdkWrapper.setCommonProperties(json);
    }

    @Override
    public void getPresetProperties(IUnityCallBack callback) {
        if (DEBUG) {
            Log.d(TAG, "getPresetProperties");
        }
        gasdkWrapper.getPresetProperties(callback);
    }

    @Override
    public void getDeviceId(IUnityCallBack callback) {
        gasdkWrapper.getDeviceId(callback);
    }

    /**
     * Reads the push token first, then sets user info before handing the token to aiHelpWrapper.
     */
    @Override
    public void setAIHelpUserInfo(String json) {
        if (DEBUG) {
            Log.d(TAG, "setAIHelpUserInfo: " + json);
        }
        String token = pushWrapper.getFirebaseToken();
        aiHelpWrapper.setUserInfo(json);
        aiHelpWrapper.aihelpPush(token);
    }

    /**
     * The json is ignored; the wrapper resets its own user info.
     */
    @Override
    public void resetAIHelpUserInfo(String json) {
        aiHelpWrapper.resetUserInfo();
    }

    /**
     * An empty token from the push wrapper is reported as an error rather than sent as a value.
     */
    @Override
    public void getFirebaseToken(IUnityCallBack callback) {
        String token = pushWrapper.getFirebaseToken();
        if (!token.equals("")) {
            callback.onSuccess(token);
        } else {
            callback.onError("get token error");
        }
    }

    @Override
    public void getTDDistinctId(IUnityCallBack callback) {
        if (DEBUG) {
            Log.d(TAG, "getTDDistinctId");
        }
        gasdkWrapper.getTDDistinctId(callback);
    }

    @Override
    public void setTDDistinctId(String distinctId, IUnityCallBack callback) {
        if (DEBUG) {
            Log.d(TAG, "setTDDistinctId :" + distinctId);
        }
        gasdkWrapper.setTDDistinctId(distinctId, callback);
    }

    /**
     * time must be a decimal long, so "12345" becomes 12345L; a non-numeric string is logged here
     * and not forwarded.
     */
    @Override
    public void calibrateTime(String time) {
        if (DEBUG) {
            Log.d(TAG, "calibrateTime time: " + time);
        }
        try {
            gasdkWrapper.calibrateTime(Long.parseLong(time));
        } catch (Exception e) {
            Log.e(TAG, "calibrateTime err: ", e);
        }
    }

    /**
     * Reports an error when there is no activity or it is finishing; otherwise passes the
     * activity's Application to the referrer wrapper.
     */
    @Override
    public void getInstallReferrer(IUnityCallBack callback) {
        if (mainActivity == null || mainActivity.isFinishing()) {
            callback.onError("Game Activity is null or finish!");
            return;
        }
        installReferrerWrapper.getInstallReferrer(mainActivity.getApplication(), callback);
    }

    /**
     * The token is dropped, not queued, when there is no live activity.
     */
    @Override
    public void onFirebaseTokenRefresh(String token) {
        if (mainActivity == null || mainActivity.isFinishing()) {
            if (DEBUG) {
                Log.d(TAG, "onFirebaseTokenRefresh Game Activity is null or finish!");
            }
            return;
        }
        appsFlyerWrapper.updateServerUninstallToken(mainActivity.getApplication(), token);
    }

    /**
     * True when initInfo does not require consent; otherwise the stored isAgreePrivacy flag
     * decides.
     */
    private boolean isAgreePrivacy() {
        if (isNeedAgreePrivacy()) {
            return dataPreferences.GetBooleanVal("isAgreePrivacy");
        }
        return true;
    }

    private boolean isNeedAgreePrivacy() {
        return initInfo != null && initInfo.isNeedAgreePrivacy();
    }

    /**
     * Needs mainActivity; the toast is shown on its UI thread with the application context.
     */
    @Override
    public void showToast(String info) {
        mainActivity.runOnUiThread(() -> {
            Toast.makeText(mainActivity.getApplicationContext(), info, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * The ad calls below pass straight to adMobWrapper with no consent check.
     */
    @Override
    public void initAd(IUnityCallBack callback) {
        adMobWrapper.initAd(callback);
    }

    @Override
    public void loadAd(AdvertisementApi.Type type, String info, IUnityCallBack callback) {
        adMobWrapper.loadAd(type, info, callback);
    }

    @Override
    public void showAd(AdvertisementApi.Type type, IUnityCallBack callback) {
        adMobWrapper.showAd(type, callback);
    }

    @Override
    public void setAdFullScreenCallback(AdvertisementApi.Type type, IUnityCallBack callback) {
        adMobWrapper.setAdFullScreenCallback(type, callback);
    }

    @Override
    public void logAFEvent(String json, IUnityCallBack callback) {
        appsFlyerWrapper.logEvent(json, callback);
    }

    /**
     * type is an index into the CrashType constants, so "0" picks the first one. A non-numeric
     * string or an out-of-range index throws; the callback is not used.
     */
    @Override
    public void testCrash(String type, IUnityCallBack callback) {
        int index = Integer.parseInt(type);
        buglyWrapper.testCrash(BuglyWrapper.CrashType.values()[index]);
    }

    @Override
    public void nicaiEncode(String data, IUnityCallBack callback) {
        sdkWrapper.nicaiEncode(data, callback);
    }

    @Override
    public void openInspector() {
        adMobWrapper.openInspector();
    }

    /**
     * Checks the package name and the activity before opening the store; each failure goes to
     * callback.onError.
     */
    @Override
    public void openAppsStore(String packageName, IUnityCallBack callback) {
        if (TextUtils.isEmpty(packageName)) {
            callback.onError("packageName is empty!");
            return;
        }

        if (mainActivity == null) {
            callback.onError("main activity is null");
            return;
        }

        performOpenPlayStore(packageName, callback);
    }

    /**
     * Tries the web store page first; if startActivity throws, the same intent is retried with a
     * market URI, and if that also throws the outer catch reports failure. For package a.b, both
     * URIs end with the query id=a.b.
     */
    private void performOpenPlayStore(String packageName, IUnityCallBack callback) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                mainActivity.startActivity(intent);
                callback.onSuccess("open play store");
            } catch (Exception ex) {
                intent.setData(Uri.parse("market://details?id=" + packageName));
                mainActivity.startActivity(intent);
                callback.onSuccess("open apps store by market");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onError("open apps store failed.");
        }

    }

    /**
     * DeviceUtils builds the info from the application; a JSONException becomes onError with its
     * text.
     */
    @Override
    public void getDeviceInfo(IUnityCallBack callback) {
        try {
            JSONObject json = DeviceUtils.getInfo(application);
            callback.onSuccess(json.toString());
        } catch (JSONException e) {
            callback.onError(e.toString());
        }
    }

    @Override
    public void GetAFUid(String content, IUnityCallBack callback) {
        appsFlyerWrapper.getUid(content, callback);
    }

    /**
     * The privacy URL settings JSON passes straight to sdkWrapper.
     */
    @Override
    public void setYidunUIPrivacyURLString(String json) {
        if (DEBUG) {
            Log.d(TAG, "setYidunUIPrivacyURLString content: " + json);
        }
        sdkWrapper.setYidunUIPrivacyURLString(json);
    }
}
