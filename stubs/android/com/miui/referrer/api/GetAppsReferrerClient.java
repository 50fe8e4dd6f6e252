package com.miui.referrer.api;

import android.content.Context;

/**
 * Stand-in for Xiaomi's install-referrer client (GetApps), which AppsFlyer loads at its start,
 * with only what AppsFlyer calls. There is no Xiaomi store here, so its setup answers that the
 * feature is not supported.
 */
public class GetAppsReferrerClient {
    /** The setup code AppsFlyer reads as "feature not supported". */
    public static final int FEATURE_NOT_SUPPORTED = 2;
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Builder newBuilder(Context context) {
            return new Builder();
        }
    }

    public static final class Builder {
        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient();
        }
    }

    public void startConnection(GetAppsReferrerStateListener listener) {
        listener.onGetAppsReferrerSetupFinished(FEATURE_NOT_SUPPORTED);
    }

    public boolean isReady() {
        return false;
    }

    public GetAppsReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("no Xiaomi store here");
    }

    public void endConnection() {
    }
}
