package com.miui.referrer.api;

/**
 * Stand-in for Xiaomi's install-referrer details, with the getters AppsFlyer reads. The client
 * stand-in never connects, so none is made.
 */
public abstract class GetAppsReferrerDetails {
    public abstract String getInstallReferrer();

    public abstract long getReferrerClickTimestampSeconds();

    public abstract long getInstallBeginTimestampSeconds();

    public abstract long getReferrerClickTimestampServerSeconds();

    public abstract long getInstallBeginTimestampServerSeconds();

    public abstract String getInstallVersion();
}
