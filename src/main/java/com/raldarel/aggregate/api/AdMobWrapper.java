/*
 * Declares the ad calls of the aggregate API together with the host's application and activity
 * lifecycle hooks, so an implementation can follow that state. Ads are addressed by
 * AdvertisementApi.Type, and the ad calls each take an IUnityCallBack. Factory.create always
 * returns an AdMobWrapperImpl bound to the given AggregateAPI.
 */
package com.raldarel.aggregate.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.PelnoVia.IUnityCallBack;
import com.raldarel.aggregate.api.impl.AdMobWrapperImpl;

/**
 * Google Mobile Ads.
 */
public interface AdMobWrapper {

    class Factory {
        public static AdMobWrapper create(AggregateAPI api) {
            return new AdMobWrapperImpl(api);
        }
    }

    void onApplicationCreate(Application application);

    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityStart(Activity activity);

    void onActivityRestart(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityDestroy(Activity activity);

    void onActivityBackPressed(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onActivityNewIntent(Activity activity, Intent intent);

    void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void initAd(IUnityCallBack callback);

    /**
     * loadAd names the ad unit, while showAd takes only the type, so which ad showAd refers to is
     * chosen by type alone.
     */
    void loadAd(AdvertisementApi.Type type, String unitId, IUnityCallBack callback);

    void showAd(AdvertisementApi.Type type, IUnityCallBack callback);

    void setAdFullScreenCallback(AdvertisementApi.Type type, IUnityCallBack callback);

    void openInspector();
}
