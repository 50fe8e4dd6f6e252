/*
 * Sets up crash reporting, ad-network privacy flags and Google Mobile Ads, then keeps one rewarded
 * ad loaded for JS to show. Loading starts once Mobile Ads reports initialization complete.
 * createRewardAD loads with the unit id from BridgeJS.gameInfo, retries after RELOAD_DELAY_MS on
 * failure, and attaches the full-screen callback on success. The earned-reward listener sets
 * isRewarded, and the dismiss handler turns that into code "0" for JS before loading the next ad.
 */
package com.cocos.game.SDK;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.cocos.game.AppActivity;
import com.cocos.game.BridgeJS;
import com.cocos.game.GameApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.ads.metadata.MetaData;

import org.json.JSONObject;

public class thirdSDK {

    private static final String AD_TAG = "ad_mob";
    /**
     * 30000 ms is 30 seconds between a failed load and the next try. The retry repeats after each
     * failure until a load succeeds.
     */
    private static final long RELOAD_DELAY_MS = 30000;
    /**
     * Null whenever no ad is ready: before the first load, after a failed load, and after a
     * dismiss or a failed show.
     */
    private static RewardedAd rewardedAd;
    /**
     * Set by the reward listener while an ad is showing. It is read and reset on dismiss, and
     * reset again at each load start.
     */
    private static boolean isRewarded;

    /**
     * 初始化SDK
     */
    public static void initSDK() {
        // Bugly
        CrashReport.initCrashReport(GameApplication.Instance, "YOUR_BUGLY_APP_ID", false);
        // The AppLovin and Unity privacy values are fixed at true and are set before the ad SDK
        // starts.
        AppLovinPrivacySettings.setDoNotSell(true, GameApplication.Instance);
        AppLovinPrivacySettings.setHasUserConsent(true,GameApplication.Instance);
        AppLovinPrivacySettings.setIsAgeRestrictedUser(true,GameApplication.Instance);

        // Each MetaData object holds one key and is committed on its own.
        MetaData gdprMetaData = new MetaData(GameApplication.Instance);
        gdprMetaData.set("gdpr.consent", true);
        gdprMetaData.commit();

        MetaData privacyMetaData = new MetaData(GameApplication.Instance);
        privacyMetaData.set("privacy.consent", true);
        privacyMetaData.commit();

        // Admob广告
        MobileAds.initialize(AppActivity.Instance, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("MobileAds 初始化完成", "");
                // The first rewarded ad is requested only after initialization completes, so
                // showRewardAD called earlier reports code "1".
                createRewardAD();
            }
        });
    }

    /**
     * 创建激励广告
     */
    public static void createRewardAD(){
        // Clearing the flag here keeps a reward earned on an earlier show from counting for the
        // next ad.
        isRewarded = false;
        AdRequest adRequest = new AdRequest.Builder().build();
        // optString yields "" when gameInfo lacks the key, and the load is attempted with that
        // value.
        String rewardAdId = BridgeJS.gameInfo.optString("rewardAdId_strength");
        RewardedAd.load(AppActivity.Instance, rewardAdId,
            adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d(AD_TAG, loadAdError.toString());
                    rewardedAd = null;
                    // Loads again later, so one failed load does not leave the session without ads.
                    new Handler(Looper.getMainLooper()).postDelayed(thirdSDK::createRewardAD, RELOAD_DELAY_MS);
                }

                @Override
                public void onAdLoaded(RewardedAd ad) {
                    // Must be assigned before loadCallback, because loadCallback calls
                    // setFullScreenContentCallback on this field.
                    rewardedAd = ad;
                    loadCallback();
                    Log.d(AD_TAG, "Ad was loaded.");
                }
            });
    }

    public static void loadCallback(){
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                Log.d(AD_TAG, "Ad was clicked.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                Log.d(AD_TAG, "Ad dismissed fullscreen content.");

                // Nulling the reference means this ad object is never shown a second time.
                rewardedAd = null;
                // 观看完了广告给予奖励
                if(isRewarded) {
                    // Closing the ad without earning the reward sends nothing to JS; only this
                    // branch reports code "0".
                    try {
                        JSONObject result = new JSONObject();
                        result.put("code", "0");
                        String resultStr = result.toString();
                        Log.d(AD_TAG, resultStr);
                        // 回调广告观看结果
                        BridgeJS.onRewardCallback(resultStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Reset after reporting, so the next show starts without a reward.
                isRewarded = false;
                // 创建下一个广告
                createRewardAD();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.e(AD_TAG, "Ad failed to show fullscreen content.");
                // JS gets code "1", as for an ad that is not ready, and the next ad is loaded.
                rewardedAd = null;
                BridgeJS.onRewardCallback("{\"code\":\"1\"}");
                createRewardAD();
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d(AD_TAG, "Ad recorded an impression.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(AD_TAG, "Ad showed fullscreen content.");
            }
        });
    }


    // 打开奖励广告
    public static void showRewardAD() {
        // Runs on the UI thread. On success the JS callback comes later from the dismiss handler,
        // not from here.
        AppActivity.Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (rewardedAd != null) {
                    rewardedAd.show(AppActivity.Instance, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            Log.d(AD_TAG, "The user earned the reward.");
                            int rewardAmount = rewardItem.getAmount();
                            String rewardType = rewardItem.getType();
                            // video can reward
                            isRewarded = true;
                        }
                    });
                } else {
                    // No ad is ready. JS gets code "1" at once, and no load is started here; a
                    // pending retry or the next dismiss brings the next ad.
                    Log.d(AD_TAG, "The rewarded ad wasn't ready yet.");
                    try {
                        JSONObject result = new JSONObject();
                        result.put("code", "1");
                        String resultStr = result.toString();
                        Log.d(AD_TAG, resultStr);

                        // 回调广告观看结果
                        BridgeJS.onRewardCallback(resultStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }




}
