package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads: told when initialisation is complete.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
