/*
 * Turns the game's billing points (our product id to Google product id) into Google product
 * details and a JSON list for the game, and starts the purchase of one product. queryDetailsList
 * asks BillingManager for the details, indexes them by Google id and builds one map for each
 * point, or for each subscription offer. It then hands everything to a DetailsSaver; for in-app
 * products the saver fills the static fields here, while BillingManagerSubsProxy passes its own.
 * startGooglePlay queries one product, stores a CachePurchase in HwGooglePlay's purchase map and
 * preferences, then launches the purchase screen with request code 1112. The static fields stay
 * null until the first successful query and are replaced together after each one.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import com.alritra.gamecenter.android.third.HwGooglePlay;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Google Play's in-app products: their details for the billing points, and the pay flow of one.
 * The subscription proxy shares the work below.
 */
public class BillingManagerProxy {

    /** The details of the billing points' products by Google product id, as the device queries them. */
    public static Map<String, ProductDetails> productDetailsMap;
    /**
     * Filled instead of productDetailsMap when the device answers with SkuDetails, so after a
     * query one of the two maps is empty.
     */
    public static Map<String, SkuDetails> skuDetailsMap;
    /** The same details for the game, one entry a billing point, under "ourProductId". */
    public static List<Map<String, String>> ourSkuDetailsList;

    /**
     * Inputs of queryGoogleProductDetailsList; what is the request code passed to BillingManager
     * and reported with any failure.
     */
    public static class QueryGoogleProductDetailsListParam {
        public BillingManager billingManager;
        /** Our product id -> Google product id. */
        public Map<String, String> billingMap;
        public int what;
        public String payType;
        /** May be null. */
        public SDKCallBack.Extend callback;
    }

    /**
     * Inputs of one in-app purchase: req supplies the order data for the cache and the purchase
     * flow, and googleProdId names the Google product.
     */
    public static class StartInAppGooglePlayParam {
        public PayEventData.PayData req;
        public String googleProdId;
        public BillingManager billingManager;
        public SampleCallback callback;

        /**
         * Reports only whether the details query before the purchase screen succeeded; the
         * purchase result itself arrives through onPurchasesUpdated.
         */
        public interface SampleCallback {
            void onQueryProductDetailsSucc();

            void onQueryProductDetailsFail(String errMsg);
        }
    }

    /**
     * Receives the maps and list of one successful query, so in-app and subscription queries share
     * queryDetailsList but keep separate static results.
     */
    interface DetailsSaver {
        void save(Map<String, ProductDetails> productDetails, Map<String, SkuDetails> skuDetails, List<Map<String, String>> list);
    }

    public static void queryGoogleProductDetailsList(QueryGoogleProductDetailsListParam param) {
        queryDetailsList(param.billingManager, param.billingMap, BillingClient.ProductType.INAPP, param.what, param.payType, param.callback,
                (products, skus, list) -> {
                    // The three fields are assigned in the BillingManager callback, one after
                    // another, before the game's callback is called.
                    productDetailsMap = products;
                    skuDetailsMap = skus;
                    ourSkuDetailsList = list;
                });
    }

    public static void startInAppGooglePlay(StartInAppGooglePlayParam param) {
        startGooglePlay(param.req, param.googleProdId, param.billingManager, param.callback, BillingClient.ProductType.INAPP);
    }

    /**
     * Queries the details of the billing map's Google products and hands them to saver; the
     * callback gets the game's list as JSON, or code 1 and why.
     */
    static void queryDetailsList(BillingManager billingManager, final Map<String, String> billingMap, String productType, final int what,
                                 final String payType, final SDKCallBack.Extend callback, final DetailsSaver saver) {
        // isSubs only affects what is reported when the query fails.
        final boolean isSubs = BillingClient.ProductType.SUBS.equals(productType);
        // A null or empty billing map fails at once without a billing call: the result is null, so
        // the callback gets code 1 and "billing points are empty".
        if (billingMap == null || billingMap.isEmpty()) {
            failQuery(isSubs, what, null, "billing points are empty", payType, callback);
            return;
        }
        // The LinkedHashSet queries each Google id only once and keeps first-seen order; for
        // example, {a→g1, b→g1, c→g2} queries [g1, g2].
        billingManager.queryDetails(productType, new ArrayList<>(new LinkedHashSet<>(billingMap.values())), what, (result, products, skus) -> {
            // A result that is OK but has both lists empty also counts as a failure.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || (products.isEmpty() && skus.isEmpty())) {
                failQuery(isSubs, what, result, "query details fail", payType, callback);
                return;
            }
            // Keyed by Google product id, so a billing point can look up its details directly.
            Map<String, ProductDetails> productMap = new HashMap<>();
            for (ProductDetails details : products) {
                productMap.put(details.getProductId(), details);
            }
            Map<String, SkuDetails> skuMap = new HashMap<>();
            for (SkuDetails details : skus) {
                skuMap.put(details.getSku(), details);
            }
            List<Map<String, String>> list = new ArrayList<>();
            // Loops over the billing points, not the results, so two points sharing one product
            // each get an entry; a point whose product is in neither map adds nothing.
            for (Map.Entry<String, String> point : billingMap.entrySet()) {
                ProductDetails product = productMap.get(point.getValue());
                SkuDetails sku = skuMap.get(point.getValue());
                // A one-time product gives exactly one entry, priced by its one-time offer.
                if (product != null && product.getOneTimePurchaseOfferDetails() != null) {
                    ProductDetails.OneTimePurchaseOfferDetails offer = product.getOneTimePurchaseOfferDetails();
                    list.add(entry(point.getKey(), payType, product.getProductId(), product.getTitle(), product.getDescription(),
                            offer.getFormattedPrice(), offer.getPriceAmountMicros(), offer.getPriceCurrencyCode()));
                } else if (product != null && product.getSubscriptionOfferDetails() != null) {
                    // One entry an offer, priced by its first phase; the game pays with its token.
                    for (ProductDetails.SubscriptionOfferDetails offer : product.getSubscriptionOfferDetails()) {
                        // The entry's price comes from the offer's first pricing phase only; for
                        // example, if the first phase is an introductory phase, the entry shows
                        // that phase's price.
                        ProductDetails.PricingPhase phase = offer.getPricingPhases().getPricingPhaseList().get(0);
                        Map<String, String> entry = entry(point.getKey(), payType, product.getProductId(), product.getTitle(),
                                product.getDescription(), phase.getFormattedPrice(), phase.getPriceAmountMicros(), phase.getPriceCurrencyCode());
                        entry.put("offerToken", offer.getOfferToken());
                        list.add(entry);
                    }
                } else if (sku != null) {
                    list.add(entry(point.getKey(), payType, sku.getSku(), sku.getTitle(), sku.getDescription(), sku.getPrice(),
                            sku.getPriceAmountMicros(), sku.getPriceCurrencyCode()));
                }
            }
            // Saved before the callback runs, so a game that reads the static fields inside its
            // callback sees the new values.
            saver.save(productMap, skuMap, list);
            if (callback != null) {
                // Code 0 with a JSON array; each element is one entry map with string values.
                callback.callback(0, new Gson().toJson(list));
            }
        });
    }

    private static Map<String, String> entry(String ourProductId, String payType, String productId, String title, String description,
                                             String price, long priceAmountMicros, String priceCurrencyCode) {
        // A LinkedHashMap keeps the keys in insertion order in the JSON output.
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("ourProductId", ourProductId);
        entry.put("payType", payType);
        entry.put("productId", productId);
        entry.put("title", title);
        entry.put("description", description);
        entry.put("price", price);
        // Micros are stringified; for example, 990000 becomes "990000", which is 0.99 in the
        // currency.
        entry.put("priceAmountMicros", String.valueOf(priceAmountMicros));
        entry.put("priceCurrencyCode", priceCurrencyCode);
        return entry;
    }

    private static void failQuery(boolean isSubs, int what, BillingResult result, String errMsg, String payType, SDKCallBack.Extend callback) {
        // Both stay null when there is no BillingResult, as in the empty-map case.
        String code = result == null ? null : String.valueOf(result.getResponseCode());
        String debugMsg = result == null ? null : result.getDebugMessage();
        // The failure is reported whether or not a callback was given.
        GAReporter.reportQuerySkuDetailsFail(isSubs, what, code, debugMsg, errMsg, payType, null);
        if (callback != null) {
            // For example, response code 3 with debug message "x" gives "query details
            // fail,code:3,msg:x"; with no result, only errMsg is sent.
            callback.callback(1, errMsg + (result == null ? "" : ",code:" + code + ",msg:" + debugMsg));
        }
    }

    /**
     * Queries the product's details, saves its purchase in the first cache (so the purchase finds
     * its pay when it comes back) and opens the purchase screen; the result comes through
     * onPurchasesUpdated. A failed query fails the pay through the callback.
     */
    static void startGooglePlay(final PayEventData.PayData req, final String googleProdId, final BillingManager billingManager,
                                final StartInAppGooglePlayParam.SampleCallback callback, String productType) {
        // isSubs decides whether the offer token is set and is passed to the cache save.
        final boolean isSubs = BillingClient.ProductType.SUBS.equals(productType);
        // 1112 is the pay request's code; the cache save and launchBillingFlow use it too, and
        // GAReporter's channel-pay events hard-code the same value.
        billingManager.queryDetails(productType, Collections.singletonList(googleProdId), 1112, (result, products, skus) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || (products.isEmpty() && skus.isEmpty())) {
                callback.onQueryProductDetailsFail("query product details fail,code:" + result.getResponseCode() + ",msg:"
                        + result.getDebugMessage());
                return;
            }
            // Success is reported before the cache is written and before the purchase screen
            // opens.
            callback.onQueryProductDetailsSucc();
            BillingFlowParams.Builder flow = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(Utils.encode(SDKWrapper.getInstance().getUid()));
            if (req.orderInfo != null) {
                flow.setObfuscatedProfileId(Utils.encode(req.orderInfo.platformOrderId));
            }
            CachePurchase cachePurchase;
            // Only one id was queried, so the first element is the product. ProductDetails is used
            // when present; otherwise the SkuDetails path is taken.
            if (!products.isEmpty()) {
                cachePurchase = CachePurchaseGenerator.generateCachePurchase(req, "", products.get(0));
                BillingFlowParams.ProductDetailsParams.Builder product = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(products.get(0));
                if (isSubs) {
                    // A subscription needs the offer token carried by the pay request; in-app
                    // products set none.
                    product.setOfferToken(req.payReq.offerToken);
                }
                flow.setProductDetailsParamsList(Collections.singletonList(product.build()));
            } else {
                cachePurchase = CachePurchaseGenerator.generateCachePurchase(req, "", skus.get(0));
                flow.setSkuDetails(skus.get(0));
            }
            // Keyed by Google product id, so a second purchase of the same product replaces the
            // earlier cache entry.
            HwGooglePlay.inventory.getmPurchaseMap().put(googleProdId, cachePurchase);
            // The whole map is saved as JSON before the screen opens, so the cache is already
            // stored when the purchase result comes back.
            HwGooglePlay.savePurchaseCache("", new Gson().toJson(HwGooglePlay.inventory.getmPurchaseMap()), 1112, isSubs);
            billingManager.launchBillingFlow(flow.build(), 1112);
        });
    }
}
