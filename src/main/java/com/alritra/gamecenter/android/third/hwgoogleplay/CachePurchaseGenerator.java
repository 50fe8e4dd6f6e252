/*
 * Builds a CachePurchase record for a Play Billing purchase from a pay request, in two parallel
 * forms: one reads ProductDetails and the other reads the older SkuDetails. Each entry point
 * copies the purchase token, order track id and product fields from the request. It then fills the
 * price fields from the one-time price or, for subscription requests, through its matching private
 * helper, which also sets payment mode, recurrence mode and billing cycle count. A last branch on
 * HKProxySDKManager proxy mode picks the developer payload, user id and order ids. The record is
 * only returned.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import android.text.TextUtils;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;
import com.alritra.gamesdk.api.HKProxySDKManager;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;

import java.util.List;

public class CachePurchaseGenerator {

    /**
     * Stores purchaseToken in the sku field, not a product id. productDetails is dereferenced on
     * both the one-time and the subscription path without a null check, so it must be non-null.
     */
    public static CachePurchase generateCachePurchase(PayEventData.PayData data,String purchaseToken,ProductDetails productDetails) {
        CachePurchase cachePurchase = new CachePurchase();
        cachePurchase.setSku(purchaseToken);
        cachePurchase.setOrderTrackId( Utils.getOrderTrackId(data));
        // The SDK uid is written here and written again in the final non-proxy branch; in proxy
        // mode that branch replaces it with the proxy SDK's user id.
        String userId = SDKWrapper.getInstance().getUid();
        cachePurchase.setUserId(userId);
        cachePurchase.setProdId(data.payReq.prodId);
        cachePurchase.setProdCount(data.payReq.prodCount);
        if (data.payReq.extra != null) {
            cachePurchase.setGameId(data.payReq.extra.get("gameId"));
            cachePurchase.setProPrice(data.payReq.extra.get("prodPrice"));
            cachePurchase.setProdName(data.payReq.extra.get("prodName"));
        }
        // Runs after the extra map, so productInfo wins for price and name: an extra prodPrice of
        // 6 with a productInfo price of 5 leaves 5. Only this overload applies productInfo.
        if (data.productInfo != null) {
            cachePurchase.setProPrice(data.productInfo.prodPrice);
            cachePurchase.setProdName(data.productInfo.prodName);
        }
        if(Utils.isSubsRequest(data)) {
            setSubsCachePurchase(data,  productDetails,cachePurchase);
        }else{
            // With no one-time offer, the three price fields stay unset.
            if(productDetails.getOneTimePurchaseOfferDetails()!=null){
                // Micros are millionths of the currency unit, so a price of 0.99 is stored as the
                // string "990000".
                cachePurchase.setPriceAmountMicros(String.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()));
                cachePurchase.setSkuPrice(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                cachePurchase.setSkuPriceCode(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            }
        }

        // Proxy mode casts data to SDKDirectlyPayData and reads orderInfo and proxyOrderInfo
        // directly. Requests in this mode must be that subtype with both present, or a
        // ClassCastException or NullPointerException is thrown. The payload is the platform order
        // id instead of appInfo.
        if (HKProxySDKManager.ins().isProxyMode()) {
            cachePurchase.setDeveloperPayload(data.orderInfo.platformOrderId);
            cachePurchase.setUserId(HKProxySDKManager.ins().getUserId());
            cachePurchase.setProxyOrderId(((PayEventData.SDKDirectlyPayData) data).proxyOrderInfo.platformOrderId);

        } else {
            // A null orderInfo or an empty platform order id leaves platformOrderId unset, while
            // the payload still takes appInfo.
            if(data.orderInfo != null && !TextUtils.isEmpty(data.orderInfo.platformOrderId)){
                cachePurchase.setPlatformOrderId(
                        data.orderInfo.platformOrderId
                );
            }
            // 购买的时候传appInfo
            cachePurchase.setDeveloperPayload(data.payReq.appInfo);
            cachePurchase.setUserId(userId);
        }
        // payType is read without a null check. Only this overload records it; the SkuDetails
        // overload returns without setting it.
        cachePurchase.setPayType(data.payType.paytype);
        return cachePurchase;
    }

    /**
     * Picks the subscription offer whose token equals payReq.offerToken and reads its first
     * pricing phase for price, recurrence mode and cycle count. When no offer matches, the price
     * fields stay unset and the three mode fields are stored as empty strings; offToken and the
     * subs flag are set either way.
     */
    private static void setSubsCachePurchase(PayEventData.PayData data,ProductDetails productDetails,CachePurchase cachePurchase){
        List<ProductDetails.PricingPhase> list = null;
        if(productDetails.getSubscriptionOfferDetails()!=null&& productDetails.getSubscriptionOfferDetails().size()>0){
            for(ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails:productDetails.getSubscriptionOfferDetails()){
                if(subscriptionOfferDetails.getOfferToken().equals(data.payReq.offerToken)) {
                    list = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList();
                    break;
                }
            }
        }
        String recurrenceMode="";
        String billingCycleCount="";
        String paymentMode="";
        if(list!=null && list.size()>0) {
            recurrenceMode = String.valueOf(list.get(0).getRecurrenceMode());
            billingCycleCount = String.valueOf(list.get(0).getBillingCycleCount());
            // Payment mode is classified only for offers with more than one phase, judged by the
            // first phase. Phases [0 micros, 1 cycle] then [4990000 micros, recurring] give
            // "freeTrial" and price "0". A first phase of 1990000 micros for 1 cycle gives
            // "payUpFront", and for 3 cycles gives "payAsYouGo". A single-phase offer keeps
            // paymentMode empty.
            if(list.size()>1) {
                if (list.get(0).getPriceAmountMicros() == 0) {
                    paymentMode = "freeTrial";
                } else if (list.get(0).getBillingCycleCount() == 1) {
                    paymentMode = "payUpFront";
                } else {
                    paymentMode = "payAsYouGo";
                }
            }
            cachePurchase.setPriceAmountMicros(String.valueOf(list.get(0).getPriceAmountMicros()));
            cachePurchase.setSkuPrice(list.get(0).getFormattedPrice());
            cachePurchase.setSkuPriceCode(list.get(0).getPriceCurrencyCode());
        }
        cachePurchase.setPaymentMode(paymentMode);
        cachePurchase.setRecurrenceMode(recurrenceMode);
        cachePurchase.setBillingCycleCount(billingCycleCount);
        cachePurchase.setOffToken(data.payReq.offerToken);
        cachePurchase.setSubs(true);
    }


    /**
     * SkuDetails counterpart. It does not apply productInfo and sets the user id only in the
     * closing branch. In non-proxy mode a subscription request reads orderInfo.platformOrderId
     * without a null check.
     */
    public static CachePurchase generateCachePurchase(PayEventData.PayData data,String purchaseToken,SkuDetails skuDetails) {
        CachePurchase cachePurchase = new CachePurchase();
        cachePurchase.setSku(purchaseToken);
        cachePurchase.setOrderTrackId(Utils.getOrderTrackId(data));
        cachePurchase.setProdId(data.payReq.prodId);
        cachePurchase.setProdCount(data.payReq.prodCount);
        if (data.payReq.extra != null) {
            cachePurchase.setGameId(data.payReq.extra.get("gameId"));
            cachePurchase.setProPrice(data.payReq.extra.get("prodPrice"));
            cachePurchase.setProdName(data.payReq.extra.get("prodName"));
        }

        if (Utils.isSubsRequest(data)) {
            setSubsCachePurchase( data,  skuDetails,cachePurchase);
        }else{
            cachePurchase.setPriceAmountMicros(String.valueOf(skuDetails.getPriceAmountMicros()));
            cachePurchase.setSkuPrice(skuDetails.getPrice());
            cachePurchase.setSkuPriceCode(skuDetails.getPriceCurrencyCode());
        }

        if (HKProxySDKManager.ins().isProxyMode()) {
            cachePurchase.setDeveloperPayload(data.orderInfo.platformOrderId);
            // 代理模式下使用代理SDK的userId
            cachePurchase.setUserId(HKProxySDKManager.ins().getUserId());
            cachePurchase.setProxyOrderId(((PayEventData.SDKDirectlyPayData) data).proxyOrderInfo.platformOrderId);

        } else {
            // 订阅传平台订单号，其他购买传appInfo
            cachePurchase.setDeveloperPayload(
                    Utils.isSubsRequest(data) ? data.orderInfo.platformOrderId : data.payReq.appInfo
            );
            cachePurchase.setUserId(SDKWrapper.getInstance().getUid());
        }

        return cachePurchase;
    }
    /**
     * 1、如果用户配置了试用和自动续费，默认会按照首次优惠（包含试用期），也就是freeTrialPeriod首次试用期
     * 2、如果用户没有配置试用但是配置了自动续费，默认会按照introductoryPrice引入价格来作为订阅
     * 3、自动续费
     */
    private static void setSubsCachePurchase(PayEventData.PayData data, SkuDetails skuDetails, CachePurchase cachePurchase){
        // The three branches are exclusive and tested in order, so a SKU reporting both a free
        // trial period and an introductory period is recorded as the free trial. Unlike the
        // ProductDetails helper, no offer token is stored.
        String paymentMode = "";
        String recurrentMode = "";
        String billingCycleCount = "";
        /*免费试用计划*/
        if(!TextUtils.isEmpty(skuDetails.getFreeTrialPeriod())){
            // A trial is stored as 0 micros with the literal label "Free"; only the currency code
            // comes from the SKU.
            cachePurchase.setPriceAmountMicros("0");
            cachePurchase.setSkuPrice("Free");
            cachePurchase.setSkuPriceCode(skuDetails.getPriceCurrencyCode());
            /*付款模式（freeTrial：免费试用、payUpFront：预先付款、payAsYouGo：即付即用）*/
            paymentMode = "freeTrial";
            /*
             *
             * FINITE_RECURRING(2): The billing plan payment recurs for a fixed number of billing period pre-set by the subscription plan , 限定的周期性支付
             * INFINITE_RECURRING(1): The billing plan payment recurs for infinite billing periods unless cancelled by user， 无限期的周期性支付
             * NON_RECURRING(3): The billing plan payment is a one time charge that does not repeat, non recurring， 非周期性支付
             */
            recurrentMode = String.valueOf(ProductDetails.RecurrenceMode.FINITE_RECURRING);
            /*总计账单周期数*/
            billingCycleCount = "1"; //试用只有一个周期
        }
        /* 首次引入之类的优惠*/
        else if(!TextUtils.isEmpty(skuDetails.getIntroductoryPricePeriod())){
            cachePurchase.setPriceAmountMicros(String.valueOf(skuDetails.getIntroductoryPriceAmountMicros()));
            cachePurchase.setSkuPrice(skuDetails.getIntroductoryPrice());
            cachePurchase.setSkuPriceCode(skuDetails.getPriceCurrencyCode());
            // An introductory price over 1 cycle gives "payUpFront" and billingCycleCount "1";
            // over 3 cycles it gives "payAsYouGo" and "3". Any count other than 1 falls to
            // payAsYouGo.
            paymentMode = skuDetails.getIntroductoryPriceCycles()==1?"payUpFront":"payAsYouGo";
            /*
             *
             * FINITE_RECURRING(2): The billing plan payment recurs for a fixed number of billing period pre-set by the subscription plan , 限定的周期性支付
             * INFINITE_RECURRING(1): The billing plan payment recurs for infinite billing periods unless cancelled by user， 无限期的周期性支付
             * NON_RECURRING(3): The billing plan payment is a one time charge that does not repeat, non recurring， 非周期性支付
             */
            recurrentMode = String.valueOf(ProductDetails.RecurrenceMode.FINITE_RECURRING);
            /*总计账单周期数*/
            billingCycleCount = String.valueOf(skuDetails.getIntroductoryPriceCycles());
        }
        /*只有自动续费*/
        else{
            // Base recurring price; this is the only branch that leaves paymentMode as the empty
            // string.
            cachePurchase.setPriceAmountMicros(String.valueOf(skuDetails.getPriceAmountMicros()));
            cachePurchase.setSkuPrice(skuDetails.getPrice());
            cachePurchase.setSkuPriceCode(skuDetails.getPriceCurrencyCode());
            /*
             *
             * FINITE_RECURRING(2): The billing plan payment recurs for a fixed number of billing period pre-set by the subscription plan , 限定的周期性支付
             * INFINITE_RECURRING(1): The billing plan payment recurs for infinite billing periods unless cancelled by user， 无限期的周期性支付
             * NON_RECURRING(3): The billing plan payment is a one time charge that does not repeat, non recurring， 非周期性支付
             */
            recurrentMode = String.valueOf(ProductDetails.RecurrenceMode.INFINITE_RECURRING);
            /*总计账单周期数*/
            billingCycleCount = ""; //无限期没有周期数
        }
        cachePurchase.setPaymentMode(paymentMode);
        cachePurchase.setRecurrenceMode(recurrentMode);
        cachePurchase.setBillingCycleCount(billingCycleCount);
        cachePurchase.setSubs(true);
    }
}
