/*
 * Declares one asynchronous query for the Play Store install referrer, answered through the
 * callback, and the Factory always builds InstallReferrerWrapperImpl.
 */
package com.raldarel.aggregate.api;

import android.app.Application;

import com.PelnoVia.IUnityCallBack;
import com.raldarel.aggregate.api.impl.InstallReferrerWrapperImpl;

/**
 * The Play Store install referrer.
 */
public interface InstallReferrerWrapper {

    class Factory {
        public static InstallReferrerWrapper create(AggregateAPI api) {
            return new InstallReferrerWrapperImpl();
        }
    }

    void getInstallReferrer(Application application, IUnityCallBack callback);
}
