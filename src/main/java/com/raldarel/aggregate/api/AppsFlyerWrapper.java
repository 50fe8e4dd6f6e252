/*
 * Declares the attribution calls the aggregate forwards, from the Application's attach,
 * configuration and create hooks to event logging, user id lookup and uninstall tokens. The
 * Factory always returns AppsFlyerWrapperEmpty, whatever the api argument holds, so every call on
 * this interface lands in that class.
 */
package com.raldarel.aggregate.api;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.PelnoVia.IUnityCallBack;
import com.raldarel.aggregate.api.impl.AppsFlyerWrapperEmpty;

/**
 * AppsFlyer attribution. This app has no AppsFlyer module: the empty wrapper answers.
 */
public interface AppsFlyerWrapper {

    class Factory {
        public static AppsFlyerWrapper create(AggregateAPI api) {
            return new AppsFlyerWrapperEmpty();
        }
    }

    void initAppsFlyer(IUnityCallBack cb);

    void initAdrevenue(IUnityCallBack cb);

    void getUid(String params, IUnityCallBack cb);

    void logEvent(String params, IUnityCallBack cb);

    void onApplicationAttachBaseContext(Application application, Context base);

    void onConfigurationChanged(Application application, Configuration newConfig);

    void onApplicationCreate(Application application);

    void updateServerUninstallToken(Context context, String refreshedToken);
}
