/*
 * Provides an AppsFlyerWrapper that does nothing: the two init methods report a not-found error
 * through onError when given a callback, and every other method returns without effect.
 */
package com.raldarel.aggregate.api.impl;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.PelnoVia.IUnityCallBack;
import com.raldarel.aggregate.api.AppsFlyerWrapper;

public class AppsFlyerWrapperEmpty implements AppsFlyerWrapper {
    /**
     * A null callback makes this a silent no-op.
     */
    @Override
    public void initAppsFlyer(IUnityCallBack cb) {
        if (cb != null) {
            cb.onError("AppsFlyer not found");
        }
    }

    @Override
    public void initAdrevenue(IUnityCallBack cb) {
        if (cb != null) {
            cb.onError("AppsFlyer Adrevenue not found");
        }
    }

    /**
     * Neither getUid nor logEvent invokes its callback, so callers get no reply.
     */
    @Override
    public void getUid(String params, IUnityCallBack cb) {

    }

    @Override
    public void logEvent(String params, IUnityCallBack cb) {

    }

    @Override
    public void onApplicationAttachBaseContext(Application application, Context base) {

    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {

    }

    @Override
    public void onApplicationCreate(Application application) {

    }

    @Override
    public void updateServerUninstallToken(Context context, String refreshedToken) {

    }
}
