package com.alritra.gamesdk.pay.model;

/**
 * One entry of a product's store_payment list.
 */
public class PayType {
    /**
     * Named like the JSON key "paytype".
     */
    public String paytype;

    @Override
    public String toString() {
        return "PayType{paytype=" + paytype + "}";
    }
}
