/*
 * Mirrors BillingManagerProxy for subscriptions: it passes SUBS to the shared queryDetailsList and
 * startGooglePlay and keeps the results in its own static fields, so in-app and subscription
 * queries never overwrite each other. Each subscription offer becomes its own entry, and the game
 * pays with that entry's offer token.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.PayEventData;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

import java.util.List;
import java.util.Map;

/**
 * Google Play's subscriptions, as BillingManagerProxy does the in-app products.
 */
public class BillingManagerSubsProxy {

    /**
     * Keyed by Google product id; null until the first successful subscription query, then
     * replaced whole after each one.
     */
    public static Map<String, ProductDetails> subsProductDetailsMap;
    public static Map<String, SkuDetails> subsSkuDetailsMap;
    /** One entry an offer, with the "offerToken" the game pays it with. */
    public static List<Map<String, String>> ourSubsSkuDetailsList;

    public static class QueryGoogleProductDetailsListParam {
        public BillingManager billingManager;
        /**
         * Our product id to Google subscription id; an empty or null map fails at once with code
         * 1.
         */
        public Map<String, String> subsBillingMap;
        public int what;
        public String subsPayType;
        public SDKCallBack.Extend callback;
    }

    public static class StartSubsGooglePlayParam {
        public PayEventData.PayData req;
        public String googleProdId;
        public BillingManager billingManager;
        /**
         * Uses the in-app callback type, because startGooglePlay serves both kinds.
         */
        public BillingManagerProxy.StartInAppGooglePlayParam.SampleCallback callback;
    }

    public static void queryGoogleProductDetailsList(QueryGoogleProductDetailsListParam param) {
        BillingManagerProxy.queryDetailsList(param.billingManager, param.subsBillingMap, BillingClient.ProductType.SUBS, param.what,
                param.subsPayType, param.callback, (products, skus, list) -> {
                    // The saver assigns all three fields in the same callback, before the game's
                    // callback runs.
                    subsProductDetailsMap = products;
                    subsSkuDetailsMap = skus;
                    ourSubsSkuDetailsList = list;
                });
    }

    /**
     * Needs req.payReq.offerToken: the offer of the product that is bought.
     */
    public static void startSubsGooglePlay(StartSubsGooglePlayParam param) {
        BillingManagerProxy.startGooglePlay(param.req, param.googleProdId, param.billingManager, param.callback,
                BillingClient.ProductType.SUBS);
    }
}
