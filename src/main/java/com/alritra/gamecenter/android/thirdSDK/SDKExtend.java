package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.content.Intent;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.net.ApiService;
import com.alritra.gamesdk.util.ActionRecord;

/**
 * A channel plug-in, held by ExtendSDKs under the names it serves. Each plug-in overrides what its
 * channel does. Of the rest, login, getSnsInfo, pay and command answer a failure, as SDKAPI does
 * for a name with no plug-in, and the others do nothing.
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
        // Code 1, the same answer SDKAPI.loginByType gives when no plug-in has the name.
        LoginManager.getInstance().loginFailed(1, "no login channel " + loginData.sdkName, loginData);
    }

    /**
     * Answers the channel account (signing in first where needed) with code 0, or a failure.
     */
    public void getSnsInfo(SDKCallBack<SnsInfo> callback) {
        // The message names the subclass, for example "HwGooglePlaySDK has no channel account".
        callback.call(1, null, ApiService.error(getClass().getSimpleName() + " has no channel account").toString());
    }

    public void logout() {
    }

    /**
     * Pays for data, whose payType and orderInfo payNew has filled.
     */
    public void pay(PayEventData.PayData data) {
        // Reads data.orderInfo and data.payType, so both must be set first.
        ActionRecord.cancelOrder(data.orderInfo.platformOrderId, data.payType.paytype,
                "no pay channel for " + data.payType.paytype, 0, data);
    }

    /**
     * Runs login.thirdExtendInfo ({"action":..}) and answers through login.extend.
     */
    public void command(LoginEventData.Login login) {
        // For example, "YidunLoginSDK has no such extension".
        login.extend.callback(1, ApiService.error(getClass().getSimpleName() + " has no such extension").toString());
    }
}
