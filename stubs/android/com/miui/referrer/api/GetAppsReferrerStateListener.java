package com.miui.referrer.api;

/**
 * Stand-in for Xiaomi's install-referrer setup listener, which AppsFlyer implements.
 */
public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
