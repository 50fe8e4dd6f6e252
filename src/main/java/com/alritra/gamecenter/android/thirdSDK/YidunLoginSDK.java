/*
 * Logs in with the device's phone number through QuickLogin in two steps: prefetchMobileNumber,
 * then onePass for a token and access code that go to SDKSnsLogin. onActivityCreate must
 * initialize QuickLogin with the business id before login runs. If either step fails, the login
 * ends with code 2.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

/**
 * One-click phone login ("yidunlogin") through Yidun's QuickLogin (setting
 * yidun_quick_login_business_id): the SNS id is "yidun:" + its token and the SNS token its access
 * code, from which the game server learns the phone number. The login page links to the privacy
 * page set with SDKAPI.setYidunUIPrivacyURLString, when there is one.
 */
public class YidunLoginSDK extends SDKExtend {

    @Override
    public void onActivityCreate(Activity activity) {
        // Runs again for each created activity, with the business id read from settings.
        QuickLogin.getInstance().init(activity, SDKWrapper.getInstance().getStringData("yidun_quick_login_business_id"));
    }

    @Override
    public void login(LoginEventData.Login loginData) {
        String privacyUrl = SDKAPI.getIns().getYidunUIPrivacyURLString();
        // The UI config is set here only when a privacy URL has been given, and it is built with
        // the SDK's context rather than an activity.
        if (!TextUtils.isEmpty(privacyUrl)) {
            QuickLogin.getInstance().setUnifyUiConfig(new UnifyUiConfig.Builder().setProtocolText("Privacy Policy")
                    .setProtocolLink(privacyUrl).build(SDKWrapper.getInstance().getContext()));
        }
        QuickLogin.getInstance().prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                QuickLogin.getInstance().onePass(new QuickLoginTokenListener() {
                    @Override
                    public void onGetTokenSuccess(String YDToken, String accessCode) {
                        Bundle data = new Bundle();
                        data.putString("snsToken", accessCode);
                        SDKSnsLogin.getIns().snsLogin("yidun:" + YDToken, null, data, (code, msg) -> code, loginData);
                    }

                    @Override
                    public void onGetTokenError(String YDToken, int code, String msg) {
                        // QuickLogin's own code is dropped; the login fails with code 2 and
                        // QuickLogin's message.
                        LoginManager.getInstance().loginFailed(2, msg, loginData);
                    }
                });
            }

            @Override
            public void onGetMobileNumberError(String YDToken, int code, String msg) {
                LoginManager.getInstance().loginFailed(2, msg, loginData);
            }
        });
    }
}
