package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads: told when the ad inspector closes, with its error or null.
 */
public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
