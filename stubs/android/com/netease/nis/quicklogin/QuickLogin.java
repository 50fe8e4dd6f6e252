package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.UUID;

/**
 * Stand-in for NetEase Yidun's one-click phone login: there is no carrier here, so this device's
 * SIM has one local number. prefetchMobileNumber answers it masked, and onePass answers, as if the
 * user agreed on the authorization page, a token with an access code "<number>.<nonce>", from
 * which the stand-in game server takes the number, as the real server learns it from Yidun's
 * check. Answers come on the main thread.
 */
public class QuickLogin {

    private static final QuickLogin sInstance = new QuickLogin();

    /** The one local number. */
    private static final String NUMBER = "13800138000";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String token;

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

    public void onePass(QuickLoginTokenListener listener) {
        String ydToken = token;
        handler.post(() -> listener.onGetTokenSuccess(ydToken, NUMBER + "." + UUID.randomUUID()));
    }
}
