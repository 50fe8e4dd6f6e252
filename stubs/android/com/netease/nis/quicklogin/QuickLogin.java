package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.UUID;

/**
 * Stand-in for NetEase Yidun's one-click phone login: there is no carrier here, so this device's
 * SIM has one local number. prefetchMobileNumber answers it masked, and onePass prints the login
 * page with the protocol of the UI config set (its text and link), then answers, as if the user
 * agreed on that page, a token with an access code "<number>.<nonce>", from which the stand-in
 * game server takes the number, as the real server learns it from Yidun's check. Answers come on
 * the main thread.
 */
public class QuickLogin {

    private static final QuickLogin sInstance = new QuickLogin();

    /** The one local number. */
    private static final String NUMBER = "13800138000";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String token;
    private UnifyUiConfig uiConfig;

    public static QuickLogin getInstance() {
        return sInstance;
    }

    /** Nothing to set up here. */
    public void init(Context context, String businessId) {
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        token = UUID.randomUUID().toString();
        String ydToken = token;
        handler.post(() -> listener.onGetMobileNumberSuccess(ydToken,
                NUMBER.substring(0, 3) + "****" + NUMBER.substring(7)));
    }

    public void setUnifyUiConfig(UnifyUiConfig uiConfig) {
        this.uiConfig = uiConfig;
    }

    public void onePass(QuickLoginTokenListener listener) {
        System.out.println("[quicklogin] login page" + (uiConfig == null ? ""
                : ", " + uiConfig.getProtocolText() + ": " + uiConfig.getProtocolLink()));
        String ydToken = token;
        handler.post(() -> listener.onGetTokenSuccess(ydToken, NUMBER + "." + UUID.randomUUID()));
    }
}
