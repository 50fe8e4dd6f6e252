package com.raldarel.aggregate.api.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.PelnoVia.IUnityCallBack;
import com.raldarel.aggregate.api.AggregateAPI;
import com.raldarel.aggregate.api.SDKWrapper;

// TEMPORARY until the game SDK lands.
public class SDKWrapperImpl implements SDKWrapper {
    public SDKWrapperImpl(AggregateAPI aggregateAPI) {
    }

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
    }

    @Override
    public void log(String msg) {
    }

    @Override
    public void setUserId(String userId) {
    }

    @Override
    public void getPhoneBindVerify(String phoneId, String userId, IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void bindAndLoginWithPhone(String phoneId, String code, IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void getPhoneLoginVerify(String phoneId, IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void loginWithPhone(String phoneId, String code, IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void checkPhoneReg(String phone, IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void bindAccount(String typeChannelName, String uId, IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void loginBySns(String json, IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void getSnsInfo(String typeName, IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void checkIdentity(String typeChannelName, IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void updateServer(String url) {
    }

    @Override
    public void getServer(String content, IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void logout(String sdkName, boolean cleanSdk) {
    }

    @Override
    public void exitGame(String json, IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void getPayTypes(String json, IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void pay(String json, IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void loginByToken(String token, IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void loginByType(String type, IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void loginByGuest(String content, IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void loginByPwd(String account, String pwd, IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void getLoginData(IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void getLoginLastType(IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void thirdExtend(String content, IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void thirdExtendWithCallback(String content, String callbackKey, IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void nicaiEncode(String data, IUnityCallBack callback) {
        callback.onError("todo");
    }

    @Override
    public void setYidunUIPrivacyURLString(String url) {
    }
}
