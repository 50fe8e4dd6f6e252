package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for the AppLovin SDK: there is no ad network here, so initialisation completes at once.
 */
public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /**
     * Calls back synchronously; AppLovin initialises asynchronously.
     */
    public void initializeSdk(SdkInitializationListener listener) {
        System.out.println("[applovin] initialised");
        listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }
}
