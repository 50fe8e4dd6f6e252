/*
 * Forwards the aggregate API's game calls to the SDKAPI singleton. Most methods pass their
 * arguments straight on and wrap the IUnityCallBack with answer or login. bindAccount,
 * checkIdentity and pay chain two SDK requests and run the second only when the first gives code
 * 0. JSON input is parsed with org.json, and parse failures become onError. The only state used is
 * the game SDK's own SDKWrapper singleton, which updateServer and getLoginData read.
 */
package com.raldarel.aggregate.api.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.PelnoVia.IUnityCallBack;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.response.ProductInfoResult;
import com.alritra.gamesdk.util.AlriTraUtil;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game SDK (SDKAPI) behind the aggregate API: each SDK callback answers the IUnityCallBack,
 * through onSuccess for code 0 and onError with the SDK's message otherwise. A login callback also
 * hears of a later logout (code 3) through onSuccess.
 */
public class SDKWrapperImpl implements com.raldarel.aggregate.api.SDKWrapper {
    /**
     * A fresh adapter for each request, so each SDK answer reaches only its own IUnityCallBack.
     * Methods whose SDK callback has another shape (exit, payNew, thirdExtend) call it through a
     * lambda.
     */
    private static SDKCallBack.Base1 answer(IUnityCallBack callback) {
        return (code, msg) -> {
            if (code == 0) {
                callback.onSuccess(msg);
            } else {
                callback.onError(msg);
            }
        };
    }

    /**
     * The SDK's param goes through unchanged in both branches, so the engine tells a login from a
     * logout only by its content.
     */
    private static SDKCallBack.Login login(IUnityCallBack callback) {
        return (code, param) -> {
            if (code == 0 || code == 3) {
                callback.onSuccess(param);
            } else {
                callback.onError(param);
            }
        };
    }

    /**
     * The app's Application and activity (GameApplication, AppActivity) hand their lifecycle to
     * SDKAPI themselves, whether or not the user has consented, and the SDK has no hook for the
     * rest, so none of the lifecycle calls here forwards anything.
     */
    @Override
    public void onApplicationCreate(Application application) {
    }

    @Override
    public void onApplicationAttachBaseContext(Application application, Context base) {
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {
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
    public void initSDK(Activity activity, int appId, String clientId, String loginAndPayServerUrl) {
        // updateServer calls this again with the stored values and a new URL.
        SDKAPI.getIns().initSDK(activity, appId, clientId, loginAndPayServerUrl);
    }

    @Override
    public void log(String msg) {
        SDKLog.i(msg);
    }

    /**
     * The SDK's user is the one its own login gave.
     */
    @Override
    public void setUserId(String userId) {
    }

    /**
     * The code binds the phone to the logged-in user in bindAndLoginWithPhone.
     */
    @Override
    public void getPhoneBindVerify(String phoneId, String userId, IUnityCallBack callback) {
        // userId is not sent: this is the same getPhoneCode request as getPhoneLoginVerify, and
        // binding is chosen by the true flag of bindAndLoginWithPhone.
        SDKAPI.getIns().getPhoneCode(phoneId, answer(callback));
    }

    @Override
    public void bindAndLoginWithPhone(String phoneId, String code, IUnityCallBack callback) {
        SDKAPI.getIns().loginByPhone(phoneId, code, true, login(callback));
    }

    @Override
    public void getPhoneLoginVerify(String phoneId, IUnityCallBack callback) {
        SDKAPI.getIns().getPhoneCode(phoneId, answer(callback));
    }

    @Override
    public void loginWithPhone(String phoneId, String code, IUnityCallBack callback) {
        // The false flag is the only difference from bindAndLoginWithPhone.
        SDKAPI.getIns().loginByPhone(phoneId, code, false, login(callback));
    }

    @Override
    public void checkPhoneReg(String phone, IUnityCallBack callback) {
        SDKAPI.getIns().checkPhoneReg(phone, answer(callback));
    }

    /**
     * Binds the account of that channel to the user uId.
     */
    @Override
    public void bindAccount(String typeChannelName, String uId, IUnityCallBack callback) {
        // The channel account is fetched first. On failure only its message reaches onError;
        // otherwise bindBySnsId runs and its result is answered like a login.
        SDKAPI.getIns().getSnsInfo(typeChannelName, (code, info, msg) -> {
            if (code != 0) {
                callback.onError(msg);
            } else {
                SDKAPI.getIns().bindBySnsId(info, uId, login(callback));
            }
        });
    }

    /**
     * json is a channel account: {"snsId":..,"snsToken":..}.
     */
    @Override
    public void loginBySns(String json, IUnityCallBack callback) {
        try {
            JSONObject obj = new JSONObject(json);
            // getString throws for a missing snsId or snsToken, so onError comes before any login
            // request.
            SDKAPI.getIns().loginBySnsInfo(new SnsInfo(obj.getString("snsId"), obj.getString("snsToken")), login(callback));
        } catch (JSONException e) {
            callback.onError(e.toString());
        }
    }

    @Override
    public void getSnsInfo(String typeName, IUnityCallBack callback) {
        SDKAPI.getIns().getSnsInfo(typeName, (code, info, msg) -> {
            if (code != 0) {
                callback.onError(msg);
                return;
            }
            try {
                // These are the same keys loginBySns reads, so this answer can be passed to
                // loginBySns unchanged.
                callback.onSuccess(new JSONObject().put("snsId", info.snsId).put("snsToken", info.snsToken).toString());
            } catch (JSONException e) {
                callback.onError(e.toString());
            }
        });
    }

    /**
     * Answers whether the channel's account is bound, and to which user: {"bound":..,"userId":..}.
     */
    @Override
    public void checkIdentity(String typeChannelName, IUnityCallBack callback) {
        SDKAPI.getIns().getSnsInfo(typeChannelName, (code, info, msg) -> {
            if (code != 0) {
                callback.onError(msg);
            } else {
                // Only a fetched channel account is checked, and the check's answer goes back as
                // the SDK gives it.
                SDKAPI.getIns().checkSnsInfo(info, answer(callback));
            }
        });
    }

    /**
     * Points the SDK at another login and pay server.
     */
    @Override
    public void updateServer(String url) {
        // This SDKWrapper is the game SDK's singleton, not the aggregate interface this class
        // implements; its context, app id and client id are reused with the new URL.
        SDKWrapper wrapper = SDKWrapper.getInstance();
        SDKAPI.getIns().initSDK(wrapper.getContext(), wrapper.getAppId(), wrapper.getClientId(), url);
    }

    @Override
    public void getServer(String content, IUnityCallBack callback) {
        // content is not used; the answer is the SDK's server list text.
        SDKAPI.getIns().getServerList(answer(callback));
    }

    @Override
    public void logout(String sdkName, boolean cleanSdk) {
        // sdkName is not used; only cleanSdk goes to the SDK.
        SDKAPI.getIns().logout(cleanSdk);
    }

    @Override
    public void exitGame(String json, IUnityCallBack callback) {
        // exit gives only a code, which also serves as the message: code 0 answers onSuccess("0").
        SDKAPI.getIns().exit(code -> answer(callback).callback(code, String.valueOf(code)));
    }

    /**
     * json names the product: {"prodId":..,"prodCount":..}.
     */
    @Override
    public void getPayTypes(String json, IUnityCallBack callback) {
        // Sends a charge request for the product and answers with the SDK's reply as it comes;
        // {"prodId":"p1"} gets prodCount "1" and empty name, price and app info.
        try {
            SDKAPI.getIns().charge(payReq(new JSONObject(json)), answer(callback));
        } catch (JSONException e) {
            callback.onError(e.toString());
        }
    }

    /**
     * json is the product, as for getPayTypes, with "prodName", "prodPrice", "appInfo" and the
     * chosen "paytype". The product's info comes from the charge answer, as AloneHelper's pay
     * takes it.
     */
    @Override
    public void pay(String json, IUnityCallBack callback) {
        try {
            JSONObject obj = new JSONObject(json);
            PayEventData.PayData data = new PayEventData.PayData();
            data.payReq = payReq(obj);
            PayType payType = new PayType();
            // paytype is required: without it getString throws here, before any charge request.
            payType.paytype = obj.getString("paytype");
            SDKAPI.getIns().charge(data.payReq, (chargeCode, charge) -> {
                // A failed charge passes its reply text on as the error, and payNew is never
                // reached.
                if (chargeCode != 0) {
                    callback.onError(charge);
                    return;
                }
                try {
                    // The charge reply is parsed into the product info that payNew needs. A parse
                    // failure is caught here, inside the callback, so it still reaches onError.
                    data.productInfo = ((ProductInfoResult) new ProductInfoResult().parse(charge)).productInfo;
                    SDKAPI.getIns().payNew(data, payType, (code, msg) -> answer(callback).callback(code, msg));
                } catch (JSONException e) {
                    callback.onError(e.toString());
                }
            });
        } catch (JSONException e) {
            callback.onError(e.toString());
        }
    }

    /**
     * Only prodId is required; prodCount defaults to "1" and the other fields to empty text when
     * absent. getPayTypes and pay both build their request here.
     */
    private static PayEventData.PayReq payReq(JSONObject obj) throws JSONException {
        PayEventData.PayReq req = new PayEventData.PayReq();
        req.prodId = obj.getString("prodId");
        req.prodCount = obj.optString("prodCount", "1");
        req.prodName = obj.optString("prodName");
        req.prodPrice = obj.optString("prodPrice");
        req.appInfo = obj.optString("appInfo");
        return req;
    }

    @Override
    public void loginByToken(String token, IUnityCallBack callback) {
        SDKAPI.getIns().loginByToken(token, login(callback));
    }

    @Override
    public void loginByType(String type, IUnityCallBack callback) {
        SDKAPI.getIns().loginByType(type, login(callback));
    }

    @Override
    public void loginByGuest(String content, IUnityCallBack callback) {
        // content is not used; guest login is loginByType with a fixed type name.
        SDKAPI.getIns().loginByType("hwGuest", login(callback));
    }

    @Override
    public void loginByPwd(String account, String pwd, IUnityCallBack callback) {
        SDKAPI.getIns().loginByPwd(account, pwd, login(callback));
    }

    /**
     * The logged-in user: {"userId":..,"userName":..,"token":..}.
     */
    @Override
    public void getLoginData(IUnityCallBack callback) {
        // Read from the game SDK's singleton without any request; when it holds no login info, the
        // answer is an error.
        LoginInfo info = SDKWrapper.getInstance().getLoginInfo();
        if (info == null) {
            callback.onError("not logged in");
            return;
        }
        try {
            callback.onSuccess(new JSONObject().put("userId", info.userId).put("userName", info.userName)
                    .put("token", info.token).toString());
        } catch (JSONException e) {
            callback.onError(e.toString());
        }
    }

    @Override
    public void getLoginLastType(IUnityCallBack callback) {
        SDKAPI.getIns().getLoginLastType(answer(callback));
    }

    @Override
    public void thirdExtend(String content, IUnityCallBack callback) {
        // The SDK's result text is answered through the same code rule as the other calls.
        SDKAPI.getIns().thirdExtend(content, (code, result) -> answer(callback).callback(code, result));
    }

    /**
     * The engine hands an action and its data: {"action":content,"data":data} goes to the
     * plug-in of that action.
     */
    @Override
    public void thirdExtendWithCallback(String content, String data, IUnityCallBack callback) {
        try {
            // data goes in as a string, not as a nested object, so any JSON text in it arrives
            // escaped.
            thirdExtend(new JSONObject().put("action", content).put("data", data).toString(), callback);
        } catch (JSONException e) {
            callback.onError(e.toString());
        }
    }

    /**
     * The SDK's own DES encoding of the data, as Base64 text.
     */
    @Override
    public void nicaiEncode(String data, IUnityCallBack callback) {
        // Answers synchronously on the caller's thread, and never through onError.
        callback.onSuccess(AlriTraUtil.desEncodeString(data));
    }

    @Override
    public void setYidunUIPrivacyURLString(String url) {
        SDKAPI.getIns().setYidunUIPrivacyURLString(url);
    }
}
