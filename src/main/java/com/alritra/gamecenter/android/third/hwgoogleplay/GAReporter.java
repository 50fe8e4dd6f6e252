/*
 * Sends one analytics event for each step of the Google Play pay flow, each named
 * "sdk_c_googleplay_" plus the step. Private helpers build the parameters in layers. params adds
 * proxy mode, request code, subs flag and "normal". fail appends the error fields and "abnormal".
 * purchase and pay add Google purchase and pay-request fields when they exist, and charge combines
 * these for the server-callback steps. Each public method picks its step name and layers. The
 * order of their arguments does not always match fail's order: reportRequestChannelPayFail passes
 * debugMsg as the message and responseCode as the code.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import com.alritra.gamesdk.api.HKProxySDKManager;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.log.gasdk.GASDKManager;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.android.billingclient.api.Purchase;
import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;

/**
 * The Google Play pay flow's analytics events, through the SDK's analytics. Failures carry
 * "sdk_event_type" "abnormal" with the error's message, code and tips.
 */
public class GAReporter {

    private static void track(String event, ParamsBuilder params) {
        // Every event name gets the prefix; for example, "consume_succ" is sent as
        // "sdk_c_googleplay_consume_succ".
        GASDKManager.getGASDK().track(EventType.TRACK, "sdk_c_googleplay_" + event, params);
    }

    private static ParamsBuilder params(int what, boolean isSubs) {
        // All values are stringified; for example, what 1112 becomes "1112" and isSubs true
        // becomes "true".
        return SDKParamsBuilder.newInstance()
                .append("sdk_is_proxy_mode", String.valueOf(HKProxySDKManager.ins().isProxyMode()))
                .append("sdk_pay_what", String.valueOf(what))
                .append("sdk_pay_is_subs", String.valueOf(isSubs))
                .append("sdk_event_type", "normal");
    }

    /**
     * Argument order is message, code, tips; callers put different things into tips, such as a
     * response or an extra message.
     */
    private static ParamsBuilder fail(ParamsBuilder params, String msg, String code, String tips) {
        return params.append("sdk_channel_error_msg", msg).append("sdk_channel_error_code", code)
                .append("sdk_event_tips", tips).append("sdk_event_type", "abnormal");
    }

    private static ParamsBuilder purchase(ParamsBuilder params, Purchase purchase) {
        // A null purchase adds nothing; product ids go in as the list's string form, for example
        // "[g1]".
        if (purchase != null) {
            params.append("sdk_google_order_id", purchase.getOrderId())
                    .append("sdk_google_product_id", String.valueOf(purchase.getProducts()))
                    .append("sdk_google_purchase_state", String.valueOf(purchase.getPurchaseState()));
        }
        return params;
    }

    private static ParamsBuilder pay(ParamsBuilder params, PayEventData.PayData req, Purchase purchase) {
        // Each part of req is added only when it is non-null, so a missing pay request or order
        // adds nothing.
        if (req != null && req.payReq != null) {
            params.append("sdk_prod_id", req.payReq.prodId);
        }
        if (req != null && req.orderInfo != null) {
            params.append("sdk_platform_order_id", req.orderInfo.platformOrderId);
        }
        return purchase(params, purchase);
    }

    private static ParamsBuilder charge(int what, String skuPrice, String skuPriceCode, String priceAmountMicros, String accountId,
                                        String userIdPath, String action, boolean isSubs, Purchase purchase, String orderTrackId) {
        // Starts from params, adds the purchase, then the price, account and notification fields
        // in a fixed order.
        return purchase(params(what, isSubs), purchase).append("sdk_sku_price", skuPrice).append("sdk_sku_price_code", skuPriceCode)
                .append("sdk_price_amount_micros", priceAmountMicros).append("sdk_account_id", accountId)
                .append("sdk_user_id_path", userIdPath).append("sdk_notify_action", action).append("sdk_order_track_id", orderTrackId);
    }

    public static void reportGetBillingPointStart(int what) {
        // Billing-point events always report isSubs false.
        track("billing_point_start", params(what, false));
    }

    public static void reportGetBillingPointSucc(int what) {
        track("billing_point_succ", params(what, false));
    }

    public static void reportGetBillingPointFail(int what, String msg, String code, String response) {
        // The response goes in as the tips field.
        track("billing_point_fail", fail(params(what, false), msg, code, response));
    }

    public static void reportQuerySkuDetailsStart(boolean isSubs, int what) {
        track("sku_details_start", params(what, isSubs));
    }

    public static void reportQuerySkuDetailsFail(boolean isSubs, int what, String responseCode, String debugMsg, String errMsg,
                                                 String payType, String extraMsg) {
        // extraMsg fills tips; the debug message and pay type are added after the error fields.
        track("sku_details_fail", fail(params(what, isSubs), errMsg, responseCode, extraMsg)
                .append("sdk_debug_msg", debugMsg).append("sdk_pay_type", payType));
    }

    public static void reportRequestChannelPaySucc(PayEventData.PayData req, boolean isSubs, Purchase purchase) {
        // Channel-pay events hard-code request code 1112, the code startGooglePlay uses.
        track("channel_pay_succ", pay(params(1112, isSubs), req, purchase));
    }

    public static void reportRequestChannelPayFail(PayEventData.PayData req, boolean isSubs, Purchase purchase, String debugMsg,
                                                   String responseCode, String extraMsg) {
        track("channel_pay_fail", fail(pay(params(1112, isSubs), req, purchase), debugMsg, responseCode, extraMsg));
    }

    public static void reportSaveSP1(int what, boolean isSubs, String value) {
        // The saved value goes in as the tips field.
        track("save_sp1", params(what, isSubs).append("sdk_event_tips", value));
    }

    public static void reportSaveSP2(int what, boolean isSubs, String value) {
        track("save_sp2", params(what, isSubs).append("sdk_event_tips", value));
    }

    public static void reportChargeCallbackStart(int what, String skuPrice, String skuPriceCode, String priceAmountMicros, String accountId,
                                                 String userIdPath, String action, boolean isSubs, Purchase purchase, String orderTrackId) {
        track("charge_callback_start", charge(what, skuPrice, skuPriceCode, priceAmountMicros, accountId, userIdPath, action, isSubs,
                purchase, orderTrackId));
    }

    public static void reportChargeCallbackSucc(int what, String skuPrice, String skuPriceCode, String priceAmountMicros, String accountId,
                                                String userIdPath, String action, boolean isSubs, Purchase purchase, String orderTrackId,
                                                String resultCode, String platformOrderId) {
        track("charge_callback_succ", charge(what, skuPrice, skuPriceCode, priceAmountMicros, accountId, userIdPath, action, isSubs,
                purchase, orderTrackId).append("sdk_result_code", resultCode).append("sdk_platform_order_id", platformOrderId));
    }

    public static void reportChargeCallbackFail(int what, String skuPrice, String skuPriceCode, String priceAmountMicros, String accountId,
                                                String userIdPath, String action, boolean isSubs, Purchase purchase, String orderTrackId,
                                                String resultCode, String errMsg) {
        // Tips stays null; errMsg is the message and resultCode the code.
        track("charge_callback_fail", fail(charge(what, skuPrice, skuPriceCode, priceAmountMicros, accountId, userIdPath, action, isSubs,
                purchase, orderTrackId), errMsg, resultCode, null));
    }

    public static void reportConsumeBillSucc(Purchase purchase, String platformOrderId, String action) {
        // Consume events skip params, so they carry no proxy mode, request code or subs flag;
        // their event type is appended directly.
        track("consume_succ", purchase(SDKParamsBuilder.newInstance(), purchase).append("sdk_platform_order_id", platformOrderId)
                .append("sdk_notify_action", action).append("sdk_event_type", "normal"));
    }

    public static void reportConsumeBillFail(Purchase purchase, String platformOrderId, String action, String debugMsg, String responseCode) {
        track("consume_fail", fail(purchase(SDKParamsBuilder.newInstance(), purchase).append("sdk_platform_order_id", platformOrderId)
                .append("sdk_notify_action", action), debugMsg, responseCode, null));
    }

    public static void reportCheckPurchasedListSucc(int what, Purchase purchase) {
        // Purchased-list events always report isSubs false.
        track("purchased_list_succ", purchase(params(what, false), purchase));
    }

    public static void reportCheckPurchasedListFail(int what, String debugMsg, String responseCode, String extraMsg) {
        track("purchased_list_fail", fail(params(what, false), debugMsg, responseCode, extraMsg));
    }
}
