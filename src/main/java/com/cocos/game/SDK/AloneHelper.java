/*
 * Connects the game's JS layer, through BridgeJS, to SDKAPI for login, payment, product lookup and
 * account binding, and keeps all session state in static fields. init must run first. It stores
 * the context and activity and builds the shared login callback that every login entry point, and
 * the re-login after binding, passes to SDKAPI. Payment runs in two steps: getPayReq stores the
 * request and asks SDKAPI.charge for store payment types. With one type it pays at once; with
 * several it sends the choices to JS and waits for setPayType. Product details arrive
 * asynchronously through initProducts.
 */
package com.cocos.game.SDK;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.calrivik.log.builder.ParamsBuilder;
import com.cocos.game.AppActivity;
import com.cocos.game.BridgeJS;
import com.cocos.lib.Utils;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.pay.model.response.ProductInfoResult;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AloneHelper {

    /**
     * Set only by init. ctx serves copyText's clipboard lookup; act hosts the toasts, the
     * UI-thread logout and the finish on exit, so those paths throw NullPointerException before
     * init.
     */
    private static Context ctx;
    private static Activity act;
    /**
     * One callback object is shared by every login type and by the re-login after a bind, so all
     * login results reach JS through the same three handlers.
     */
    private static SDKCallBack.Login loginCallback;
    private static String loginToken;
    private static String loginType;
    /**
     * Replaced on each successful login and null until then; an exception while reading it leaves
     * the earlier value in place only if the parse failed before assignment.
     */
    private static JSONObject userInfo;
    private static final int NOT_OK_LOGIN = 0;
    private static final int OK_LOGIN = 1;
    private static int _bindLoginFlag;
    /**
     * Charge state lives from getPayReq until the pay callback clears it. mTypeArray is set only
     * when the store offers more than one payment type.
     */
    private static PayEventData.PayReq mPayReq;
    private static JSONArray mTypeArray;
    private static PayType curPayType;
    private static ProductInfo mProInfo;
    private static Message mMs;
    private static Handler mHandler;
    /**
     * Captured when getSnsInfo succeeds during a bind, so the bind callback can log in again with
     * the same SnsInfo.
     */
    private static SnsInfo snsInfo;
    private static String shareUrl = "";

    public static void init(Context context, Activity activity) {
        Log.e("初始化登录 init", "init()");
        ctx = context;
        act = activity;
        // Must be built before any login call, since the login methods pass this field straight to
        // SDKAPI.
        loginCallback = new SDKCallBack.Login() {
            public void callback(int code, String param) {
                try {
                    Log.e("登录完成 =>" + code, param);
                    // Code 0 means success and 3 means logout; any other code is a failure. param
                    // is handed on unchanged.
                    if (code == 0) {
                        onLoginSuccess(param);
                    } else if (code == 3) {
                        onLoginOut(param);
                    }else {
                        onLoginFailed(param);
                    }
                } catch (Exception e) {
                    SDKLog.i("exception " + e.getMessage());
                }
                // The catch above swallows handler exceptions, so this runs after every login
                // result, whether it succeeded or not.
                Utils.hideVirtualButton();
            }
        };
    }

    /**
     * The token and the type "token" are stored, then the token goes to SDKAPI; the result comes
     * back through loginCallback.
     */
    public static void loginByToken(String token) {
        loginToken = token;
        loginType = "token";
        Log.e("登录loginToken ", "loginByToken");
        // loginType was just set, so only a null token reaches onLoginFailed. JS then gets the
        // code -1 object and SDKAPI is not called.
        if (loginType == null || loginToken == null) {
            onLoginFailed("");
            return;
        }
        SDKAPI.getIns().loginByToken(loginToken, loginCallback);
    }

    /**
     * The loginByType variants differ only in the type string. Each one records it in loginType
     * and reports through loginCallback.
     */
    public static void loginByYidunLogin() {
        loginType = "yidunlogin";
        Log.e("登录开始", loginType);
        SDKAPI.getIns().loginByType(loginType, loginCallback);
    }

    public static void loginByHwGuestLogin() {
        loginType = "hwGuest";
        Log.e("登录开始", loginType);
        SDKAPI.getIns().loginByType(loginType, loginCallback);
    }

    public static void loginByHwGoogleLogin(){
        loginType = "hwGoogle";
        Log.e("登录开始", loginType);
        SDKAPI.getIns().loginByType(loginType, loginCallback);
    }
    public static void loginHwFacebook(){
        loginType = "hwFacebook";
        Log.e("登录开始", loginType);
        SDKAPI.getIns().loginByType(loginType, loginCallback);
    }
    /**
     * A null result is ignored with no callback to JS. Parse errors are logged and swallowed.
     * userInfo is kept because bindAccountByChannel reads its userId later.
     */
    public static void onLoginSuccess(String loginResult) {

        if (null != loginResult) {
            try {
                JSONObject jsonObject = new JSONObject(loginResult);
                userInfo = jsonObject.optJSONObject("result");
                // If "result" is missing, userInfo is null and this line throws. The catch logs
                // it, and JS receives no login result at all.
                String userId = userInfo.optString("userId");
                String authorCode = userInfo.optString("authorCode");
                String userName = userInfo.optString("userName");
                String snsPic = userInfo.optString("snsPic");
                String pUrl = userInfo.optString("purl");
                String isCreate = userInfo.optString("isCreate");
                String phone = userInfo.optString("mobile");
                String token = userInfo.optString("token");
                String snsId = userInfo.optString("snsId");
                // optString returns "" for a missing key, so the fallback to purl also covers a
                // response without snsPic.
                if (snsPic == null || "".equals(snsPic)) {
                    snsPic = pUrl;
                    Log.d("不存在三方头像", "替换为  " + pUrl);
                }
                // 回调用户信息参数
                BridgeJS.onLoginResult(userInfo.toString());
                _setUserInfo();

                // 上传Firebase的用户id
                BridgeJS.setFireBaseUserId(userId);

                // AppsFlyer set UID
                AppsFlyerLib.getInstance().setCustomerIdAndLogSession(userId, AppActivity.Instance);
                Log.d("AppsFlyerLib", userId);

                // 登录成功时，再上传AF的设备ID
                if(BridgeJS.galogsdk != null){
                    // 日志SDK的用户id
                    BridgeJS.galogsdk.setUserId(userId);
                    // galogsdk is optional. When present, it gets the user id and an af_report
                    // event carrying the AppsFlyer device id, sent after the Firebase and
                    // AppsFlyer ids. An exception in an earlier step skips it.
                    String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(AppActivity.Instance);
                    BridgeJS.galogsdk.track("af_report", ParamsBuilder.newInstance().append("af_device_id", uid));
                }
            } catch (Exception e) {
                SDKLog.i("exception " + e.getMessage());
            }
        }
    }

    private static void _setUserInfo() {

    }

    /**
     * 登录失败
     *
     * @param loginResult
     */
    public static void onLoginFailed(String loginResult) {
        // Whatever the SDK sends, JS receives the fixed object {"code":-1,"userId":0}. The SDK's
        // param is only logged.
        Log.e("登录失败 onLoginFailed", loginResult);
        try {

            JSONObject result = new JSONObject();
            result.put("code", -1);
            result.put("userId", 0);

            // 回调用户信息参数
            BridgeJS.onLoginResult(result.toString());
        }catch (Exception e){
            Log.e("onLoginFailed", e.getMessage());
        }

    }

    /**
     * The SDK message is passed to JS unchanged.
     */
    public static void onLoginOut(String msg){
        Log.e("退出登录，onLoginOut", msg);
        BridgeJS.onLoginOut(msg);
    }



    /**
     * 退出账户
     */
    public static void logoutAccount() {
        // The SDK logout is posted to the UI thread of the activity stored by init.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKAPI.getIns().logout(true);
            }
        });
    }


    /**
     * Builds a PayReq from the strings sent by JS. extraAppInfo is also copied into extra under
     * "appInfo". The request is stored in mPayReq, and the charge lookup starts at once.
     */
    public static void getPayReq(String prodId, String prodPrice, String prodName, String prodCount, String appOrderId, String extraAppInfo) {
        Log.e("getPayReq", "extraAppInfo:" + extraAppInfo);
        mPayReq = null;
        PayEventData.PayReq req = new PayEventData.PayReq();
        req.prodId = prodId;
        req.prodName = prodName;
        req.prodCount = prodCount;
        req.prodPrice = prodPrice;
        Log.e("让我看看这些参数都是些什么东西","");
        Log.e("id",prodId);
        Log.e("name",prodName);
        Log.e("prodCount",prodCount);
        Log.e("prodPrice",prodPrice);
        req.appInfo = extraAppInfo;

        HashMap<String, String> extra = new HashMap<>();
        extra.put("appInfo", extraAppInfo);

        req.extra = extra;
        mPayReq = req;
        getChargeType();
    }

    private static void getChargeType() {
        // getPayReq is the only caller, and it sets mPayReq just before this call.
        Log.e("进getChargeType()了",mPayReq.toString());
        SDKAPI.getIns().charge(mPayReq, new SDKCallBack.Base1() {
            @Override
            public void callback(int code, String msg) {
                SDKLog.e("getChargeType====> code= " + code + "  msg= " + msg);
                // On code 0 the same msg is parsed twice: as raw JSON for result.store_payment,
                // and through ProductInfoResult for mProInfo. A missing or empty store_payment
                // array ends here with no callback to JS.
                if (code == 0) {
                    try {
                        JSONObject jsObj = new JSONObject(msg);
                        JSONObject jsonResult = jsObj.getJSONObject("result");
                        JSONArray jsonPayArr = jsonResult.optJSONArray("store_payment");
                        mProInfo = ((ProductInfoResult) new ProductInfoResult().parse(msg)).productInfo;
                        if (jsonPayArr != null && jsonPayArr.length() > 0) {
                            Log.d("看看到底走哪个代码块", String.valueOf(jsonPayArr.length()));
                            // With several types, only weixin and ali.cn.app are offered to JS,
                            // under keys "1" and "2". For example, [weixin, other] sends
                            // {"1":"weixin"}. JS then answers through setPayType with the paytype
                            // string.
                            if (jsonPayArr.length() > 1) {
                                mTypeArray = jsonPayArr;
                                JSONObject result = new JSONObject();


                                for (int j = 0; j < mTypeArray.length(); ++j) {
                                    JSONObject jsonType = mTypeArray.optJSONObject(j);
                                    PayType payType = Util.fromJson(jsonType.toString(), PayType.class);
                                    SDKLog.e("支付paytype " + payType.paytype);
                                    if(payType.paytype.equals("weixin")){
                                        result.put("1",payType.paytype);
                                    }else if(payType.paytype.equals("ali.cn.app")){
                                        result.put("2",payType.paytype);
                                    }
                                }
                                // 回调支付方式选择
                                BridgeJS.onSelectPayType(result.toString());
                                return;
                            }

                            // With exactly one type, payment starts at once and JS is not asked to
                            // choose.
                            JSONObject jsonType = jsonPayArr.optJSONObject(0);
                            curPayType = Util.fromJson(jsonType.toString(), PayType.class);
                            pay(mPayReq, curPayType, mProInfo);
                        }
                    } catch (Exception e) {
                        // Parse failures are only printed, so JS gets neither a pay-type choice
                        // nor a pay response.
                        e.printStackTrace();
                    }
                } else {
                    // Only a toast is shown; JS gets no callback for this failure.
                    Toast.makeText(act, "获取支付方式失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    // 指定支付方式付款
    public static void setPayType(String _payType) {
        // All three values come from a getChargeType that offered several types. Once a pay
        // callback has cleared them, a repeated call only shows this toast.
        if (mTypeArray == null || mPayReq == null || mProInfo == null) {
            Toast.makeText(act, "支付失败，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        // Matches on the exact paytype string. If nothing matches, the method returns without
        // paying and without notifying JS.
        for (int j = 0; j < mTypeArray.length(); ++j) {
            JSONObject jsonType = mTypeArray.optJSONObject(j);
            PayType payType = Util.fromJson(jsonType.toString(), PayType.class);
            if(payType.paytype.equals(_payType)){
                curPayType = payType;
                pay(mPayReq, curPayType, mProInfo);
                return;
            }
        }
    }

    private static void pay(PayEventData.PayReq _payReq, PayType _payType, ProductInfo _proInfo) {
        Log.d("进入pay()",_payType.toString());
        PayEventData.PayData mPayData = new PayEventData.PayData();
        mPayData.payReq = _payReq;
        mPayData.productInfo = _proInfo;
        // Charge state is cleared before reporting, so a new getPayReq can start. _proInfo is
        // captured, so the purchase event still has the price and id after mProInfo becomes null.
        SDKCallBack.Pay _cb = new SDKCallBack.Pay() {
            @Override
            public void callback(int code, String msg) {
                // 支付结束后清除掉charge数据
                mPayReq = null;
                mTypeArray = null;
                curPayType = null;
                mProInfo = null;

                SDKLog.e("支付结果 code = " + code + " \n msg = " + msg);
                BridgeJS.onPayResponse(msg);
                if(code == 0) {
                    // Posted only on code 0, and always with currency "USD".
                    BridgeJS.postPurchaseEvent(_proInfo.prodPrice, _proInfo.prodId, "USD");
                }
            }
        };
        SDKAPI.getIns().payNew(mPayData, _payType, _cb);
    }




    // SKU详情列表（json格式）
    private static JSONArray skuArray;

    /**
     * Returns the array stored by initProducts, or null if the list has not loaded yet.
     */
    public static JSONArray getAllProducts() {
        return skuArray;
    }

    /**
     * Linear search on ourProductId. Returns null if products are not loaded or nothing matches.
     * An entry without ourProductId makes getString throw, and that is rethrown as
     * RuntimeException, which ends the search.
     */
    public static JSONObject queryProductDetails(String ourProductId) {
        if (skuArray == null) {
            return null;
        }
        for (int i = 0; i < skuArray.length(); i++) {
            try {
                JSONObject json_data = skuArray.getJSONObject(i);
                String our_pid = json_data.getString("ourProductId");
                if (ourProductId.equals(our_pid)) {
                    return json_data;
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    /**
     * Asks SDKAPI.thirdExtend for the SKU list. The result is stored only on code 0, and a reply
     * that is not a JSON array throws RuntimeException inside the callback.
     */
    public static void initProducts() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("action", "ACTION_GET_SKU_DETAILS_LIST");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        SDKAPI.getIns().thirdExtend(jsonData.toString(), new SDKCallBack.Extend() {
            @Override
            public void callback(int code, String result) {
                if (code == 0) {
                    try {
                        skuArray = new JSONArray(result);
                        Log.d("d","d");
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
    }


    /**
     * 检测SNS信息接口
     */
    public static void checkSnsInfo(String snsId) {
        // Runs in two stages: getSnsInfo resolves the snsId, then checkSnsInfo checks it. JS
        // receives either the check message or the getSnsInfo error through checkSnsInfoCallback.
        SDKCallBack.Base1 _checkCallback = new SDKCallBack.Base1() {
            public void callback(int code, String msg) {
                BridgeJS.checkSnsInfoCallback(msg);
            }
        };

        SDKCallBack snsCallback = new SDKCallBack<SnsInfo>() {
            @Override
            public void call(int code, SnsInfo info, String errMsg) {
                if (code == 0 && info != null) {
                    SDKAPI.getIns().checkSnsInfo(info, _checkCallback);
                } else {
                    SDKLog.i("getSnsInfo fail for " + errMsg);
                    BridgeJS.checkSnsInfoCallback(errMsg);
                }
            }
        };
        SDKAPI.getIns().getSnsInfo(snsId, snsCallback);
    }

    /**
     * 绑定渠道账号
     */
    public static void bindAccountByChannel(String snsId) {
        // After a successful bind, this logs in again with the stored snsInfo before reporting to
        // JS. If param is not JSON, the exception skips both the re-login and onBindResult.
        SDKCallBack.Login _bindCallback = new SDKCallBack.Login() {
            // On success, this logs in again with the stored snsInfo before reporting to JS. If
            // param is not JSON, the exception skips both the re-login and onBindResult.
            public void callback(int code, String param) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("code", code);
                    result.put("msg", new JSONObject(param));

                    // 重新平台登录一下
                    if (code == 0) {
                        SDKAPI.getIns().loginBySnsInfo(snsInfo, loginCallback);
                    }

                    BridgeJS.onBindResult(result.toString());
                } catch (Exception e) {
                    SDKLog.i("exception " + e.getMessage());
                }
            }
        };

        SDKCallBack snsCallback = new SDKCallBack<SnsInfo>() {
            @Override
            public void call(int code, SnsInfo info, String errMsg) {
                if (code == 0 && info != null) {
                    // The bind targets the userId of the current login, and snsInfo is saved for
                    // the re-login in _bindCallback.
                    String bindUserId = userInfo.optString("userId");

                    snsInfo = info;

                    SDKAPI.getIns().bindBySnsId(info, bindUserId, _bindCallback);
                } else {
                    SDKLog.i("getSnsInfo fail for " + errMsg);
                    // Here JS gets the bare errMsg, not the code/msg object that a bind result
                    // carries.
                    BridgeJS.onBindResult(errMsg);
                }
            }
        };
        SDKAPI.getIns().getSnsInfo(snsId, snsCallback);
    }

    public static void copyText(String content) {
        // Replaces the primary clip with plain text that has no label.
        ClipboardManager mClipboardManager = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText(null, content);
        mClipboardManager.setPrimaryClip(mClipData);
    }

    public static void exitGame() {
        //退出游戏，在回调中结束Activity
        SDKAPI.getIns().exit(new SDKCallBack.Exit() {
            @Override
            public void callback(int code) {
                // The activity finishes only when the SDK returns code 0; any other code leaves
                // the game running.
                if (code == 0) {
                    act.finish();
                }
            }
        });
    }

}
