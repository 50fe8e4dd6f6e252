package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for AppLovin's privacy settings: there is no AppLovin ad network here, so the flags go
 * nowhere.
 */
public class AppLovinPrivacySettings {

    /**
     * Drops the flag; AppLovin stores it.
     */
    public static void setDoNotSell(boolean doNotSell, Context context) {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
    }
}
