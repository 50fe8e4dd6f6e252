/*
 * Holds one pending Google Play purchase as plain fields with accessors. startGooglePlay creates
 * one, puts it in HwGooglePlay's purchase map under the Google product id, and saves the whole map
 * as JSON. Gson reads and writes fields directly, so fields that have only a setter (sku, payType,
 * paymentMode, recurrenceMode, billingCycleCount, offToken) are still saved and restored. Renaming
 * a field changes its stored key, and caches saved under the old key would no longer fill it.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

/**
 * One purchase kept in preferences (as Gson JSON, so the field names are the stored keys): what
 * the game server needs to deliver it, from the pay request and the product's Google price.
 */
public class CachePurchase {
    /** The purchase token. */
    private String sku;
    private String orderTrackId;
    private String userId;
    private String prodId;
    private String prodCount;
    private String gameId;
    private String proPrice;
    private String prodName;
    private String priceAmountMicros;
    private String skuPrice;
    private String skuPriceCode;
    private String developerPayload;
    private String proxyOrderId;
    private String platformOrderId;
    private String payType;
    private String paymentMode;
    private String recurrenceMode;
    private String billingCycleCount;
    private String offToken;
    /**
     * A boolean defaults to false, so a cached entry without this key reads as an in-app purchase.
     */
    private boolean subs;
    /** The purchase's original JSON. */
    private String purchaseData;
    /** The purchase's signature, through Utils.encode. */
    private String signature;

    /**
     * No getter exists; the value reaches storage only through Gson's field access.
     */
    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getOrderTrackId() {
        return orderTrackId;
    }

    public void setOrderTrackId(String orderTrackId) {
        this.orderTrackId = orderTrackId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProdId() {
        return prodId;
    }

    public void setProdId(String prodId) {
        this.prodId = prodId;
    }

    public String getProdCount() {
        return prodCount;
    }

    public void setProdCount(String prodCount) {
        this.prodCount = prodCount;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getProPrice() {
        return proPrice;
    }

    public void setProPrice(String proPrice) {
        this.proPrice = proPrice;
    }

    public String getProdName() {
        return prodName;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public String getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(String priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSkuPrice() {
        return skuPrice;
    }

    public void setSkuPrice(String skuPrice) {
        this.skuPrice = skuPrice;
    }

    public String getSkuPriceCode() {
        return skuPriceCode;
    }

    public void setSkuPriceCode(String skuPriceCode) {
        this.skuPriceCode = skuPriceCode;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getProxyOrderId() {
        return proxyOrderId;
    }

    public void setProxyOrderId(String proxyOrderId) {
        this.proxyOrderId = proxyOrderId;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    /**
     * The setters of this group have no getters, so these values are read back only from the
     * stored JSON.
     */
    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setRecurrenceMode(String recurrenceMode) {
        this.recurrenceMode = recurrenceMode;
    }

    public void setBillingCycleCount(String billingCycleCount) {
        this.billingCycleCount = billingCycleCount;
    }

    public void setOffToken(String offToken) {
        this.offToken = offToken;
    }

    /**
     * Tells an in-app purchase from a subscription after the cache is restored from JSON.
     */
    public boolean isSubs() {
        return subs;
    }

    public void setSubs(boolean subs) {
        this.subs = subs;
    }

    /**
     * Kept so the purchase can be passed on later with its signature.
     */
    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
