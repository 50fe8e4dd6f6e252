package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.content.Intent;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.login.model.SnsInfo;

/**
 * A channel plug-in, held by ExtendSDKs under the names it serves. Each plug-in overrides what its
 * channel does; the rest does nothing.
 */
public abstract class SDKExtend {

    public void onActivityCreate(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityDestroy(Activity activity) {
    }

    /**
     * Signs in with the channel and hands its credentials to SDKSnsLogin.
     */
    public void login(LoginEventData.Login loginData) {
    }

    /**
     * Answers the channel account (signing in first where needed) with code 0, or a failure.
     */
    public void getSnsInfo(SDKCallBack<SnsInfo> callback) {
    }

    public void logout() {
    }

    /**
     * Pays for data, whose payType and orderInfo payNew has filled.
     */
    public void pay(PayEventData.PayData data) {
    }

    /**
     * Runs login.thirdExtendInfo ({"action":..}) and answers through login.extend.
     */
    public void command(LoginEventData.Login login) {
    }
}
