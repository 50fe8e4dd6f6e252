/*
 * Wraps Google Mobile Ads rewarded ads for the engine. onApplicationCreate must come first: it
 * stores the Application that initAd, loadAd and openInspector hand to the SDK, and registers the
 * listener that keeps the current activity. loadAd fills a per-type slot and showAd empties it and
 * shows the ad. setAdFullScreenCallback fills a second per-type map, which the show callbacks read
 * when the ad closes or fails.
 */
package com.raldarel.aggregate.api.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.PelnoVia.IUnityCallBack;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.raldarel.aggregate.api.AdMobWrapper;
import com.raldarel.aggregate.api.AdvertisementApi;
import com.raldarel.aggregate.api.AggregateAPI;

import java.util.EnumMap;
import java.util.Map;

/**
 * Google Mobile Ads: one loaded ad per type, shown once on the resumed activity, which the wrapper
 * follows through the Application's activity callbacks, as the aggregate's lifecycle calls wait for
 * consent; with no activity the ad stays loaded. The full-screen callback of a type hears
 * "dismissed" when its ad closes, or the error when it cannot be shown.
 */
public class AdMobWrapperImpl implements AdMobWrapper, Application.ActivityLifecycleCallbacks {
    /**
     * Used only to report ad inspector failures through sendError.
     */
    private final AggregateAPI aggregateAPI;
    /**
     * One slot per ad type, so a second successful load of the same type before a show replaces
     * the earlier ad.
     */
    private final Map<AdvertisementApi.Type, RewardedAd> loadedAds = new EnumMap<>(AdvertisementApi.Type.class);
    private final Map<AdvertisementApi.Type, IUnityCallBack> fullScreenCallbacks = new EnumMap<>(AdvertisementApi.Type.class);
    /**
     * Null until onApplicationCreate, so initAd, loadAd and openInspector depend on that call
     * having run.
     */
    private Application application;
    /**
     * The most recently resumed activity. It is cleared only when that same activity is destroyed,
     * so a pause or stop leaves it set.
     */
    private Activity activity;

    public AdMobWrapperImpl(AggregateAPI aggregateAPI) {
        this.aggregateAPI = aggregateAPI;
    }

    @Override
    public void onApplicationCreate(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume is the only place the target changes, so a second activity coming to the front
        // replaces the first.
        this.activity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compares by identity, so destroying an older activity after a newer one has resumed
        // leaves the newer one as the target.
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    /**
     * The aggregate's hooks from here on are left empty, because the target activity comes from
     * onActivityResumed and onActivityDestroyed above.
     */
    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStart(Activity activity) {
    }

    @Override
    public void onActivityRestart(Activity activity) {
    }

    @Override
    public void onActivityResume(Activity activity) {
    }

    @Override
    public void onActivityPause(Activity activity) {
    }

    @Override
    public void onActivityStop(Activity activity) {
    }

    @Override
    public void onActivityDestroy(Activity activity) {
    }

    @Override
    public void onActivityBackPressed(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void initAd(IUnityCallBack callback) {
        // The callback gets the fixed text "init", whatever initialization status the SDK reports.
        MobileAds.initialize(application, status -> callback.onSuccess("init"));
    }

    @Override
    public void loadAd(AdvertisementApi.Type type, String unitId, IUnityCallBack callback) {
        // Each load builds a fresh default request. Success answers with the unit id. Failure
        // answers with the load error's text and leaves any ad already stored for the type in
        // place.
        RewardedAd.load(application, unitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                // Stored before the callback runs, so a showAd made from inside onSuccess already
                // finds the ad.
                loadedAds.put(type, rewardedAd);
                callback.onSuccess(unitId);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                callback.onError(loadAdError.toString());
            }
        });
    }

    /**
     * Answers {"type":..,"amount":..} once the ad grants its reward.
     */
    @Override
    public void showAd(AdvertisementApi.Type type, IUnityCallBack callback) {
        RewardedAd ad = loadedAds.get(type);
        // With no ad, the message names the type. With an ad but no resumed activity, the error is
        // "no activity to show the ad", and the ad stays stored for a later try because the
        // removal below has not happened yet.
        if (ad == null || activity == null) {
            callback.onError(ad == null ? "no " + type + " ad loaded" : "no activity to show the ad");
            return;
        }
        // Removed before showing, so each loaded ad is shown at most once, and another loadAd is
        // needed before the next show of this type.
        loadedAds.remove(type);
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Looked up when the ad closes, not when showAd ran, so a callback set after the
                // show began is the one told.
                IUnityCallBack fullScreen = fullScreenCallbacks.get(type);
                if (fullScreen != null) {
                    fullScreen.onSuccess("dismissed");
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                IUnityCallBack fullScreen = fullScreenCallbacks.get(type);
                if (fullScreen != null) {
                    fullScreen.onError(adError.toString());
                }
            }
        });
        // The reward goes to the showAd callback. For example, reward type "coins" with amount 5
        // answers {"type":"coins","amount":5}.
        ad.show(activity, reward -> callback.onSuccess("{\"type\":\"" + reward.getType() + "\",\"amount\":" + reward.getAmount() + "}"));
    }

    @Override
    public void setAdFullScreenCallback(AdvertisementApi.Type type, IUnityCallBack callback) {
        // One callback per type: a later call replaces the earlier one, and it stays in place
        // across ads.
        fullScreenCallbacks.put(type, callback);
    }

    @Override
    public void openInspector() {
        // Only a failure is reported, as "Ad inspector: " plus the error. A successful open
        // reports nothing.
        MobileAds.openAdInspector(application, error -> {
            if (error != null) {
                aggregateAPI.sendError("Ad inspector: " + error);
            }
        });
    }
}
