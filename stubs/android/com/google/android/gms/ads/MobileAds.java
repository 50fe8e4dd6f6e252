package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for Google Mobile Ads: there is no ad network here. Initialisation completes at once;
 * the ad inspector only prints that it opened, then closes.
 */
public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        System.out.println("[ads] initialised");
        // Called before returning; the SDK calls back later.
        listener.onInitializationComplete(new InitializationStatus());
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        System.out.println("[ads] ad inspector opened");
        listener.onAdInspectorClosed(null);
    }
}
