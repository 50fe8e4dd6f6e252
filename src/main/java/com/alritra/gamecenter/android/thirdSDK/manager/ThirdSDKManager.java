package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamesdk.api.SDKWrapper;

public class ThirdSDKManager {

    /**
     * A configured string: the app's string resource of that name.
     */
    public static String getString(String name) {
        // The same SDKWrapper source that the plug-ins read their settings from.
        return SDKWrapper.getInstance().getStringData(name);
    }
}
