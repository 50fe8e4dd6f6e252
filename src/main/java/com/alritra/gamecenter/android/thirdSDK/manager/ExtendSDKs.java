/*
 * Maps each name to one plug-in, all registered once in the private constructor, and one plug-in
 * may serve several names. getSDK looks a plug-in up by name, and getAll gives each distinct
 * plug-in once.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.HwFacebookSDK;
import com.alritra.gamecenter.android.thirdSDK.HwGoogleSDK;
import com.alritra.gamecenter.android.thirdSDK.HwGooglePlaySDK;
import com.alritra.gamecenter.android.thirdSDK.SDKExtend;
import com.alritra.gamecenter.android.thirdSDK.YidunCaptchaSDK;
import com.alritra.gamecenter.android.thirdSDK.YidunLoginSDK;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * The channel plug-ins of this app, by the names (login types, pay types, actions) each serves.
 */
public class ExtendSDKs {

    private static final ExtendSDKs sInstance = new ExtendSDKs();

    /**
     * A LinkedHashMap keeps registration order, so getAll returns the plug-ins in the order they
     * were first registered.
     */
    private final Map<String, SDKExtend> sdks = new LinkedHashMap<>();

    private ExtendSDKs() {
        register(new YidunCaptchaSDK(), "yidunCaptcha");
        register(new HwFacebookSDK(), "hwFacebook");
        register(new HwGoogleSDK(), "hwGoogle");
        register(new YidunLoginSDK(), "yidunlogin");
        // One instance serves four pay types and both SKU actions, so all six names share its
        // state.
        register(new HwGooglePlaySDK(), "googleiab.v3", "googleiab.global.app", "google.global.app", "googleiab.global.app.sub",
                "ACTION_GET_SKU_DETAILS_LIST", "ACTION_GET_SUBS_SKU_DETAILS_LIST");
    }

    public static ExtendSDKs get() {
        return sInstance;
    }

    private void register(SDKExtend sdk, String... names) {
        for (String name : names) {
            // put replaces, so a name registered twice would point to the later plug-in.
            sdks.put(name, sdk);
        }
    }

    /**
     * The plug-in for that name, or null when the app has none.
     */
    public SDKExtend getSDK(String name) {
        return sdks.get(name);
    }

    /**
     * Every plug-in once.
     */
    public Collection<SDKExtend> getAll() {
        // A new set on each call: HwGooglePlaySDK's six entries count once, so each lifecycle call
        // reaches it only once.
        return new LinkedHashSet<>(sdks.values());
    }
}
