/*
 * Declares everything the engine asks of the game SDK. It covers Application and Activity
 * lifecycle forwarding and a setup call that takes an int app id, a client id and one server url
 * shared by login and payment. After that come phone, SNS, token, type, guest and password login,
 * account binding, pay types and payment, logout and exit. Requests go in as plain strings or JSON
 * text, and results come back through IUnityCallBack. The Factory always builds SDKWrapperImpl.
 */
package com.raldarel.aggregate.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.PelnoVia.IUnityCallBack;
import com.raldarel.aggregate.api.impl.SDKWrapperImpl;

/**
 * The game SDK (com.alritra.gamesdk): account, login, pay and exit.
 */
public interface SDKWrapper {

    class Factory {
        public static SDKWrapper create(AggregateAPI api) {
            return new SDKWrapperImpl();
        }
    }

    /**
     * The Application-level hooks, onCreate, attachBaseContext and configuration changes, arrive
     * here as well as the activity hooks below.
     */
    void onApplicationCreate(Application application);

    void onApplicationAttachBaseContext(Application application, Context base);

    void onConfigurationChanged(Application application, Configuration newConfig);

    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityStart(Activity activity);

    void onActivityRestart(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityDestroy(Activity activity);

    void onActivityBackPressed(Activity activity);

    /**
     * Unlike PushSDKWrapper, this interface has no permissions-result hook, so the aggregate
     * forwards only activity results and new intents.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onActivityNewIntent(Activity activity, Intent intent);

    void initSDK(Activity activity, int appId, String clientId, String loginAndPayServerUrl);

    void log(String msg);

    void setUserId(String userId);

    /**
     * The phone methods take the phone id each time. Binding adds the user id when asking for
     * verification, and the bind and login calls add the code.
     */
    void getPhoneBindVerify(String phoneId, String userId, IUnityCallBack callback);

    void bindAndLoginWithPhone(String phoneId, String code, IUnityCallBack callback);

    void getPhoneLoginVerify(String phoneId, IUnityCallBack callback);

    void loginWithPhone(String phoneId, String code, IUnityCallBack callback);

    void checkPhoneReg(String phone, IUnityCallBack callback);

    void bindAccount(String typeChannelName, String uId, IUnityCallBack callback);

    void loginBySns(String json, IUnityCallBack callback);

    void getSnsInfo(String typeName, IUnityCallBack callback);

    void checkIdentity(String typeChannelName, IUnityCallBack callback);

    void updateServer(String url);

    void getServer(String content, IUnityCallBack callback);

    /**
     * Logout answers through no callback. The caller gets no result, only the side effect, with
     * cleanSdk passed along beside the sdk name.
     */
    void logout(String sdkName, boolean cleanSdk);

    void exitGame(String json, IUnityCallBack callback);

    void getPayTypes(String json, IUnityCallBack callback);

    void pay(String json, IUnityCallBack callback);

    void loginByToken(String token, IUnityCallBack callback);

    void loginByType(String type, IUnityCallBack callback);

    void loginByGuest(String content, IUnityCallBack callback);

    void loginByPwd(String account, String pwd, IUnityCallBack callback);

    void getLoginData(IUnityCallBack callback);

    void getLoginLastType(IUnityCallBack callback);

    void thirdExtend(String content, IUnityCallBack callback);

    /**
     * Takes an extra data string beside the content that thirdExtend takes, and otherwise has the
     * same shape.
     */
    void thirdExtendWithCallback(String content, String data, IUnityCallBack callback);

    void nicaiEncode(String data, IUnityCallBack callback);

    void setYidunUIPrivacyURLString(String url);
}
