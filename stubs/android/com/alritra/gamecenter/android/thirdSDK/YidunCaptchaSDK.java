package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.gamesdk.event.data.LoginEventData;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the captcha plug-in and the captcha service behind it: there is no one to solve a
 * captcha here, so it passes every REQUEST_YIDUN_CAPTCHA at once, answering a validate token made
 * for that captcha id ("<captchaId>.<nonce>", which the stand-in game server checks). Any other
 * action gets the plug-in's default failure.
 */
public class YidunCaptchaSDK extends SDKExtend {

    @Override
    public void command(LoginEventData.Login login) {
        try {
            JSONObject info = new JSONObject(login.thirdExtendInfo);
            if ("REQUEST_YIDUN_CAPTCHA".equals(info.optString("action"))) {
                login.extend.callback(0, info.getString("yidunCaptchaId") + "." + UUID.randomUUID());
            } else {
                super.command(login);
            }
        } catch (Exception e) {
            login.extend.callback(1, String.valueOf(e.getMessage()));
        }
    }
}
