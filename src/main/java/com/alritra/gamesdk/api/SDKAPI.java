package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.alritra.component.device.DeviceInfo;
import com.alritra.gamecenter.android.thirdSDK.SDKExtend;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.net.ApiService;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.util.ActionRecord;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

/**
 * The SDK's entry point: account, login, pay and exit against the game server, and the channel
 * plug-ins of ExtendSDKs for what a channel does.
 */
public class SDKAPI {

    private static final SDKAPI sInstance = new SDKAPI();

    /** The pay in progress; only one at a time. */
    private volatile SDKCallBack.Pay mPayCallback;

    /** The privacy page that the one-click login's page links to. */
    private volatile String mYidunPrivacyUrl = "";

    public static SDKAPI getIns() {
        return sInstance;
    }

    /**
     * Starts the SDK with the app's settings: appId, clientId and loginAndPayServerUrl.
     */
    public void onApplicationCreate(Application application) {
        // Runs first, since the guest login in loginByType reads this device's local UUID.
        DeviceInfo.getInstance().init(application);
        SDKWrapper wrapper = SDKWrapper.getInstance();
        // The application stays the context until onActivityCreate replaces it with an activity.
        wrapper.setContext(application);
        // appId must be integer text, or Integer.parseInt throws NumberFormatException during
        // start-up.
        initSDK(application, Integer.parseInt(wrapper.getStringData("appId")),
                wrapper.getStringData("clientId"), wrapper.getStringData("loginAndPayServerUrl"));
    }

    public void initSDK(Context context, int appId, String clientId, String serverUrl) {
        SDKWrapper.getInstance().init(context, appId, clientId, serverUrl);
    }

    /**
     * Nothing to do before onCreate: the settings are read there.
     */
    public void onAttachBaseContext(Context base, Application application) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * The activity becomes the SDK's context (dialogs need one) and each plug-in starts with it.
     */
    public void onActivityCreate(Activity activity) {
        // Set before the plug-ins start, so any plug-in that reads the SDK's context sees this
        // activity.
        SDKWrapper.getInstance().setContext(activity);
        for (SDKExtend sdk : ExtendSDKs.get().getAll()) {
            sdk.onActivityCreate(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every plug-in gets every result, so each one has to pick out its own request codes.
        for (SDKExtend sdk : ExtendSDKs.get().getAll()) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onActivityDestroy(Activity activity) {
        for (SDKExtend sdk : ExtendSDKs.get().getAll()) {
            sdk.onActivityDestroy(activity);
        }
        // Falls back to the application context, so the destroyed activity is not kept as the
        // SDK's context.
        SDKWrapper.getInstance().setContext(activity.getApplicationContext());
    }

    public void loginByToken(String token, SDKCallBack.Login callback) {
        // startLogin comes first, so the callback is in place before any answer arrives.
        LoginManager.getInstance().startLogin(callback);
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        login("/login/token", params);
    }

    /**
     * "hwGuest" logs in this device's guest account; any other type is a channel, logged in by
     * the plug-in of that name.
     */
    public void loginByType(String type, SDKCallBack.Login callback) {
        LoginManager.getInstance().startLogin(callback);
        // hwGuest has no plug-in; it logs in by device id at once.
        if ("hwGuest".equals(type)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("deviceId", DeviceInfo.getInstance().getLocalUUID());
            login("/login/guest", params);
            return;
        }
        LoginEventData.Login loginData = new LoginEventData.Login();
        loginData.sdkName = type;
        loginData.extras = new HashMap<>();
        // A fresh track id for each login attempt.
        loginData.extras.put("sdk_login_track_id", UUID.randomUUID().toString());
        SDKExtend sdk = ExtendSDKs.get().getSDK(type);
        if (sdk == null) {
            // Code 1, the same answer SDKExtend.login gives.
            LoginManager.getInstance().loginFailed(1, "no login channel " + type, loginData);
        } else {
            sdk.login(loginData);
        }
    }

    public void loginBySnsInfo(SnsInfo snsInfo, SDKCallBack.Login callback) {
        LoginManager.getInstance().startLogin(callback);
        HashMap<String, String> params = new HashMap<>();
        params.put("snsId", snsInfo.snsId);
        params.put("snsToken", snsInfo.snsToken);
        login("/login/sns", params);
    }

    /**
     * Logs in with the code sent to the phone (getPhoneCode); with bind, the phone is first bound
     * to the logged-in user.
     */
    public void loginByPhone(String phone, String verifyCode, boolean bind, SDKCallBack.Login callback) {
        LoginManager.getInstance().startLogin(callback);
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", verifyCode);
        // Without bind, or with nobody logged in, the token sent is "".
        params.put("token", bind ? token() : "");
        login("/login/phone", params);
    }

    public void loginByPwd(String account, String pwd, SDKCallBack.Login callback) {
        LoginManager.getInstance().startLogin(callback);
        HashMap<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("pwd", pwd);
        login("/login/password", params);
    }

    /** The session token of the logged-in user, or "". */
    private static String token() {
        LoginInfo info = SDKWrapper.getInstance().getLoginInfo();
        return info == null ? "" : info.token;
    }

    private void login(String path, HashMap<String, String> params) {
        ApiService.request(path, params, true, (code, result) -> {
            if (code == 0) {
                LoginManager.getInstance().loginSuccess(result);
            } else {
                // loginData is null here, because no channel took part.
                LoginManager.getInstance().loginFailed(code, result.optString("msg"), null);
            }
        });
    }

    /**
     * Ends the session on the server, and with cleanSdk the channels' too, then answers code 3 on
     * the login callback.
     */
    public void logout(boolean cleanSdk) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token());
        // code is not checked, so channels are cleaned and LoginManager logs out even when the
        // server call fails.
        ApiService.request("/logout", params, false, (code, result) -> {
            if (cleanSdk) {
                for (SDKExtend sdk : ExtendSDKs.get().getAll()) {
                    sdk.logout();
                }
            }
            LoginManager.getInstance().logout();
        });
    }

    /**
     * Has the server send a verification code to the phone, as an SMS.
     */
    public void getPhoneCode(String phone, SDKCallBack.Base1 callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        ApiService.request("/phone/code", params, false, (code, result) -> callback.callback(code, result.toString()));
    }

    /**
     * Answers whether the phone has an account: {"registered":..}.
     */
    public void checkPhoneReg(String phone, SDKCallBack.Base1 callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        ApiService.request("/phone/check", params, false, (code, result) -> callback.callback(code, result.toString()));
    }

    /**
     * Answers how the logged-in user last logged in: {"loginType":"guest"|"token"|"sns"|"phone"|"password"}.
     */
    public void getLoginLastType(SDKCallBack.Base1 callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token());
        ApiService.request("/account/last", params, false, (code, result) -> callback.callback(code, result.toString()));
    }

    /**
     * Answers the game's servers: {"servers":[{"id":..,"name":..,"url":..}]}.
     */
    public void getServerList(SDKCallBack.Base1 callback) {
        ApiService.request("/server/list", new HashMap<>(), false, (code, result) -> callback.callback(code, result.toString()));
    }

    public void setYidunUIPrivacyURLString(String url) {
        mYidunPrivacyUrl = url;
    }

    public String getYidunUIPrivacyURLString() {
        return mYidunPrivacyUrl;
    }

    public void exit(SDKCallBack.Exit callback) {
        // Always answers 0 at once.
        callback.callback(0);
    }

    /**
     * Asks the channel of that name for its account.
     */
    public void getSnsInfo(String channel, SDKCallBack<SnsInfo> callback) {
        SDKExtend sdk = ExtendSDKs.get().getSDK(channel);
        if (sdk == null) {
            // Code 1, as SDKExtend.getSnsInfo answers for a plug-in without a channel account.
            callback.call(1, null, ApiService.error("no channel " + channel).toString());
        } else {
            sdk.getSnsInfo(callback);
        }
    }

    /**
     * Answers whether the SNS account is bound, as the server's result object.
     */
    public void checkSnsInfo(SnsInfo snsInfo, SDKCallBack.Base1 callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("snsId", snsInfo.snsId);
        params.put("snsToken", snsInfo.snsToken);
        ApiService.request("/sns/check", params, false, (code, result) -> callback.callback(code, result.toString()));
    }

    /**
     * Binds the SNS account to the logged-in user bindUserId.
     */
    public void bindBySnsId(SnsInfo snsInfo, String bindUserId, SDKCallBack.Login callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("snsId", snsInfo.snsId);
        params.put("snsToken", snsInfo.snsToken);
        params.put("userId", bindUserId);
        params.put("token", token());
        ApiService.request("/sns/bind", params, false, (code, result) -> callback.callback(code, result.toString()));
    }

    /**
     * Answers the pay types of the product: {"result":{"store_payment":[..],"productInfo":{..}}}.
     */
    public void charge(PayEventData.PayReq payReq, SDKCallBack.Base1 callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("prodId", payReq.prodId);
        params.put("prodCount", payReq.prodCount);
        // A failure passes the server's result through unchanged; success wraps it as
        // {"result":...}.
        ApiService.request("/pay/charge", params, false, (code, result) -> {
            if (code != 0) {
                callback.callback(code, result.toString());
                return;
            }
            JSONObject answer = new JSONObject();
            try {
                answer.put("result", result);
            } catch (JSONException ignored) {
            }
            callback.callback(0, answer.toString());
        });
    }

    /**
     * Creates the order on the server, fills data's payType and orderInfo and hands data to the
     * plug-in of that pay type, which ends the pay through onPayResult.
     */
    public void payNew(PayEventData.PayData data, PayType payType, SDKCallBack.Pay callback) {
        // Set before the request. A pay that is still waiting loses its callback, so only the
        // latest pay is ever answered.
        mPayCallback = callback;
        // Set before the order exists, so the data of a failed order still carries its pay type.
        data.payType = payType;
        PayEventData.PayReq req = data.payReq;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token());
        params.put("prodId", req.prodId);
        params.put("prodCount", req.prodCount);
        params.put("appInfo", req.appInfo);
        params.put("paytype", payType.paytype);
        ApiService.request("/pay/order", params, false, (code, result) -> {
            if (code != 0) {
                // A failed order ends the pay here, without any plug-in.
                onPayResult(code, result.toString());
                return;
            }
            // Filled before a plug-in is chosen, because pay and cancelOrder read platformOrderId
            // from it.
            data.orderInfo = OrderInfo.parse(result);
            SDKExtend sdk = ExtendSDKs.get().getSDK(payType.paytype);
            if (sdk == null) {
                ActionRecord.cancelOrder(data.orderInfo.platformOrderId, payType.paytype,
                        "no pay channel for " + payType.paytype, 0, data);
            } else {
                sdk.pay(data);
            }
        });
    }

    /**
     * Ends the pay in progress: 0 paid, anything else failed. msg is JSON text.
     */
    public void onPayResult(int code, String msg) {
        SDKLog.i("pay result " + code + " " + msg);
        // Read and cleared before the call, so a callback that starts a new pay keeps its new
        // callback, and a repeated result is dropped.
        SDKCallBack.Pay callback = mPayCallback;
        mPayCallback = null;
        if (callback != null) {
            callback.callback(code, msg);
        }
    }

    /**
     * Hands {"action":..} to the plug-in that serves that action.
     */
    public void thirdExtend(String reqJson, SDKCallBack.Extend callback) {
        String action;
        try {
            // Without "action" this gives "", and no plug-in is registered under that name.
            action = new JSONObject(reqJson).optString("action");
        } catch (JSONException e) {
            // Text that is not a JSON object answers code 1.
            callback.callback(1, ApiService.error("bad request " + reqJson).toString());
            return;
        }
        SDKExtend sdk = ExtendSDKs.get().getSDK(action);
        if (sdk == null) {
            callback.callback(1, ApiService.error("no extension for " + action).toString());
            return;
        }
        LoginEventData.Login login = new LoginEventData.Login();
        // The whole request is passed on, and each plug-in reads its own fields from it, such as
        // Facebook's contentUrl.
        login.thirdExtendInfo = reqJson;
        login.extend = callback;
        sdk.command(login);
    }
}
