/*
 * Connects the Cocos game script with native Android code through public static entry points. Most
 * calls are handed to AloneHelper or thirdSDK, or sent to one of three analytics services: the GA
 * logger, Firebase and AppsFlyer. Results go back to the game as "and.SDK.<name>(result);" script
 * strings, which runCocos2dxJSOnGLThread queues on the game thread. The class keeps shared static
 * state. gameInfo is set by initSDK and read by postPurchaseEvent. galogsdk stays null until
 * initNativeGA runs. mFirebaseAnalytics must be set by initFireBase before the Firebase calls use
 * it.
 */
package com.cocos.game;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.cyrotro.idle.R;
import com.calrivik.log.GASDKFactory;
import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.BaseUrl;
import com.calrivik.log.ebarton.EventType;
import com.calrivik.log.logapi.IGASDK;
import com.cocos.game.SDK.AloneHelper;
import com.cocos.game.SDK.thirdSDK;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeJS {

    /**
     * Parsed from the string passed to initSDK, and stays null if that parse fails;
     * postPurchaseEvent reads its "currency" key.
     */
    public static JSONObject gameInfo;
public static FirebaseAnalytics mFirebaseAnalytics;
    private static Vibrator mVibrator;     //定义震动器

    /**
     * Null until initNativeGA runs, and nativeGA checks for that before tracking.
     */
    public static IGASDK galogsdk;
    /**
     * The vibrator is fetched on first use, so AppActivity.Instance must already exist. On API 26
     * and later the amplitude argument 1 is the lowest non-zero strength in the 1 to 255 range.
     */
    public static void playVibrate(int milliseconds){
        if(mVibrator == null){
            initVibrator();
        }
        // VibrationEffect exists only from API 26 (O), so older devices vibrate for the duration.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mVibrator.vibrate(VibrationEffect.createOneShot(milliseconds, 1));
        } else {
            mVibrator.vibrate(milliseconds);
        }
    }
    private static void initVibrator(){
        mVibrator = (Vibrator) AppActivity.Instance.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * A parse failure is only logged, and initTYSDK still runs on the calling thread.
     * thirdSDK.initSDK is posted to the UI thread, so it runs after this method returns.
     */
    public static void initSDK(String info) {
        try{
            Log.d("java initSDK",info);
            gameInfo = new JSONObject(info);
        }catch (Exception e){
            Log.e("initSDK exception ",e.getMessage());
        }
        AppActivity.Instance.initTYSDK();
        AppActivity.Instance.runOnUiThread(new Runnable() {
            public void run() {
                thirdSDK.initSDK();
            }
        });
    }

    /**
     * Returns 0 and reports a login failure with an empty message only when reqGamePermission
     * returns 0; any other value gives 1.
     */
    public static int checkPermission(){
        if(AppActivity.Instance.reqGamePermission() == 0){
            AloneHelper.onLoginFailed("");
            return 0;
        }
        return 1;
    }

    public static void loginByToken(String token){
        Log.d( "登录方式" , "token");
        AloneHelper.loginByToken(token);
    }

    public static void logoutAccount(){
        Log.d( "登出 " , "logoutAccount");
        AloneHelper.logoutAccount();
    }
    public static void getPayReq(String prodId,String prodPrice,String prodName,String prodCount,String appOrderId,String extraAppInfo){
        Log.d( "zhifu" , "zhifu");
        AloneHelper.getPayReq(prodId,prodPrice,prodName,prodCount,appOrderId,extraAppInfo);
    }
    public static void copyText(String text){
    AloneHelper.copyText(text);
    }
    /**
     * Intentionally empty; calling it has no effect.
     */
    public static void endForceUpdate(){
    }
    // 退出程序
    public static void onExitGame(){

        AloneHelper.exitGame();
    }
    /**
     * Behaves exactly like onExitGame; the info argument is ignored.
     */
    public static void exitGameProgram (String info){

        AloneHelper.exitGame();
    }
    public static void setPayType(String payType){
        AloneHelper.setPayType(payType);
    }
    /**
     * The desc argument is ignored; only a rewarded ad is requested.
     */
    public static void showAD(String desc){
        thirdSDK.showRewardAD();
    }

    public static void loginByYiDun(){
        Log.d( "登录开始 " , "loginByYiDun");
        AloneHelper.loginByYidunLogin();
    }
    public static void loginHwGuest(){
        Log.d( "登录开始 " , "loginByHwGuest");
        AloneHelper.loginByHwGuestLogin();
    }
    public static void loginHwFacebook(){
        Log.d( "登录开始 " , "loginHwFacebook");
        AloneHelper.loginHwFacebook();
    }
    public static void loginHwGoogle(){
        Log.d( "登录开始 " , "loginByHwGoogle");
        AloneHelper.loginByHwGoogleLogin();
    }
    /**
     * The arguments are mapped in this order: gatracksdk becomes the project id, pro_key_GA the
     * client id and sec_key_GA the game id, all against the international base URL. Calling it
     * again replaces the previous logger.
     */
    public static void initNativeGA(String gatracksdk,String pro_key_GA,String sec_key_GA){
        GAConfiguration gaConfiguration = new GAConfiguration.Builder()
                .withContext(AppActivity.Instance)
                .withBaseUrl(BaseUrl.INTERNATIONAL)
                .withProjectId(gatracksdk)
                .withClientId(pro_key_GA)
                .withGameId(sec_key_GA)
                .build();
        galogsdk = GASDKFactory.createGASDK(gaConfiguration);

    }

    /**
     * Before initNativeGA the event is dropped but still logged. eventMsg is sent whole as a
     * single "properties" value.
     */
    public static void nativeGA(String eventName,String eventMsg){
        if(galogsdk != null){
            galogsdk.track(EventType.TRACK, eventName, ParamsBuilder. newInstance().append("properties",eventMsg));
        }

        Log.d( "调用 nativeGA " , eventMsg);
    }


    /**
     * Must run before setFireBaseUserId and firebaseAnalytics, because both use mFirebaseAnalytics
     * without a null check.
     */
    public static void initFireBase(){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppActivity.Instance);
    }
    public static void setFireBaseUserId(String userId){
        mFirebaseAnalytics.setUserId(userId);
    }

    /**
     * The raw parms text is always stored under "properties". If parms parses as a JSON object,
     * each top-level key is added as well, with its value kept as its JSON type. For example
     * {"level":3} yields properties="{\"level\":3}" and level=3. A top-level key named
     * "properties" overwrites the raw text. Text that does not parse leaves only the "properties"
     * entry.
     */
    public static void appsflyer(String eventName, String parms){
        Map<String, Object> mapwithout = new HashMap<>();
        mapwithout.put("properties",parms);
        try {
            JSONObject background = new JSONObject(parms);
            Iterator<String> iterator = background.keys();
            while(iterator.hasNext()){
                String key=iterator.next();
                mapwithout.put(key,background.get(key));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        AppsFlyerLib.getInstance().logEvent(AppActivity.Instance, eventName,mapwithout);
    }
    /**
     * Works like appsflyer, but a Bundle string holds each value, so every value becomes its
     * toString() form: 3 becomes "3" and a nested object becomes its JSON text.
     */
    public static void firebaseAnalytics(String eventName, String parms){

        Bundle params = new Bundle();
        params.putString("properties",parms);
        try {
            JSONObject background = new JSONObject(parms);
            Iterator<String> iterator = background.keys();
            while(iterator.hasNext()){
                String key=iterator.next();
                params.putString(key,background.get(key).toString());
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        mFirebaseAnalytics.logEvent(eventName, params);
    }

    /**
     * The configured currency in gameInfo takes priority over the payCurrency argument. A missing
     * "currency" key makes getString throw JSONException, which is swallowed, so the argument is
     * used in that case. Price and order id are sent as strings.
     */
    public static void postPurchaseEvent(String payPrice,String payExchangeId,String payCurrency){
        Log.d( "BridgeJs" , "payPrice:" + payPrice + " payExchangeId:" + payExchangeId + " payCurrency:" + payCurrency);


        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_revenue", payPrice);
        eventValues.put("af_content_id", payExchangeId);

        try{
            if((gameInfo != null) && (gameInfo.getString("currency") != null)){
                payCurrency = gameInfo.getString("currency");
            }
        }catch (JSONException e){

        }

        eventValues.put("af_currency", payCurrency);
        AppsFlyerLib.getInstance().logEvent(AppActivity.Instance, "af_purchase", eventValues);
    }

    /**
     * "google" maps to "hwGoogle" and "facebook" to "hwFacebook"; any other channel yields an
     * empty string.
     */
    private static String channel2ClientId(String channel) {
        String clientId = "";
        if (channel.equals("google")) {
            clientId = "hwGoogle";
        }

        if (channel.equals("facebook")) {
            clientId = "hwFacebook";
        }

        return clientId;
    }


    public static void bindAccount(String channel) {
        AloneHelper.bindAccountByChannel(channel2ClientId(channel));
    }

    public static void checkSnsInfo(String channel) {
        AloneHelper.checkSnsInfo(channel2ClientId(channel));
    }

    /**
     * result is pasted into the script unquoted, so it must already be a valid JS expression. For
     * example, the JSON text {"code":0} produces and.SDK.onCheckSnsInfoCallback({"code":0});.
     */
    public static void checkSnsInfoCallback(String result){
        runCocos2dxJSOnGLThread("and.SDK.onCheckSnsInfoCallback(" + result + ");");
    }

    /**
     * Only logs the account; nothing else is done with it.
     */
    public static void changeAccount(String account){
        Log.d( "BridgeJs" , "changeAccount" + account);
    }

    public static void onBindResult(String result){
        runCocos2dxJSOnGLThread("and.SDK.onBindResult(" + result + ");");
    }

    public static void onLoginResult(String result){
        runCocos2dxJSOnGLThread("and.SDK.onLoginResult(" + result + ");");
    }

    /**
     * Reports the debug flag and the app version code to the game. The version code defaults to 1
     * if the package lookup fails. API 28 and later read the long version code, and earlier
     * versions read the int field. The code is sent as a string, so versionCode 42 gives
     * "appVersion":"42".
     */
    public static void getSystemInfo(){
        try {
            JSONObject systemInfo = new JSONObject();
            long code = 1;
            try{
                String packageName = GameApplication.Instance.getPackageName();
                PackageInfo info = GameApplication.Instance.getApplicationContext().getPackageManager().getPackageInfo(packageName,0);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    code = info.getLongVersionCode();
                    Log.d("cocos1",String.valueOf(code));
                }else{
                    code = info.versionCode;
                    Log.d("cocos2",String.valueOf(code));
                }

            }catch (Exception e){
                Log.e("",e.getMessage());
            }
            systemInfo.put("isDebug",AppActivity.getContext().getString(R.string.debug));
            systemInfo.put("appVersion",String.valueOf(code));

            String sysinfo = systemInfo.toString();
            Log.d("onGetSystemInfo",sysinfo);
            runCocos2dxJSOnGLThread("and.SDK.onGetSystemInfo(" + sysinfo + ");");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void onFreshSurveyInfo(String result){
        runCocos2dxJSOnGLThread("and.SDK.onFreshSurveyInfo(" + result + ");");
    }
    public static void onSurveyResult(String result){
        runCocos2dxJSOnGLThread("and.SDK.onSurveyResult(" + result + ");");
    }
    public static void onResurveyResult(String result){
        runCocos2dxJSOnGLThread("and.SDK.onResurveyResult(" + result + ");");
    }
    public static void onLoginOut(String result){
        runCocos2dxJSOnGLThread("and.SDK.onLoginOut(" + result + ");");
    }
    /**
     * Calls the script function and.SDK.exitGame, whose name differs from this method's.
     */
    public static void setExitGame(String result){
        runCocos2dxJSOnGLThread("and.SDK.exitGame(" + result + ");");
    }

    public static void onPayResult(String result){
        runCocos2dxJSOnGLThread("and.SDK.onPayResult(" + result + ");");
    }
    public static void onSelectPayType(String result){
        runCocos2dxJSOnGLThread("and.SDK.onSelectPayType(" + result + ");");
    }
    public static void onPayResponse(String result){
        runCocos2dxJSOnGLThread("and.SDK.onPayResponse(" + result + ");");
    }

    public static void onRewardCallback(final String result){
            runCocos2dxJSOnGLThread("and.SDK.onRewardCallback(" + result + ");");

    }
    /**
     * The script is queued on the game thread instead of being run on the caller's thread. A
     * caller on the UI thread or an SDK thread therefore returns before the script is evaluated.
     */
    public static void runCocos2dxJSOnGLThread(final String script) {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
