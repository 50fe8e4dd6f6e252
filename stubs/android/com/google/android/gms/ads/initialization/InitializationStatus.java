package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads: the state of the ad networks after initialisation.
 */
public class InitializationStatus {
}
