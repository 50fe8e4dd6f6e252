package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;

import com.alritra.gamecenter.android.third.HwGooglePlay;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;

/**
 * The Google Play plug-in: pays the Google pay types through HwGooglePlay and runs its SKU-list
 * actions.
 */
public class HwGooglePlaySDK extends SDKExtend {

    /** Pays with "googleiab.global.app" instead of "googleiab.v3" (outside proxy mode); read at start. */
    public static boolean sEnableV4 = false;

    /**
     * One instance serves every pay type and action ExtendSDKs maps to this plug-in.
     */
    private final HwGooglePlay mGooglePlay = new HwGooglePlay();

    @Override
    public void onActivityCreate(Activity activity) {
        mGooglePlay.init(activity);
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        mGooglePlay.onActivityDestroy();
    }

    @Override
    public void pay(PayEventData.PayData data) {
        mGooglePlay.thirdSDKPay(data);
    }

    @Override
    public void command(LoginEventData.Login login) {
        // Only the request text and the answer callback are passed on.
        mGooglePlay.command(login.thirdExtendInfo, login.extend);
    }
}
