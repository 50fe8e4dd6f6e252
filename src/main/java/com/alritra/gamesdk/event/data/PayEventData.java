package com.alritra.gamesdk.event.data;

import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;

import java.util.HashMap;

public class PayEventData {

    /** Anything other than SUBS is an in-app product. */
    public enum ProductType {
        SUBS
    }

    public static class PayReq {
        public String prodId;
        public String prodName;
        /**
         * Count and price are kept as text.
         */
        public String prodCount;
        public String prodPrice;
        public String appInfo;
        public HashMap<String, String> extra;
        /**
         * Anything other than SUBS, null included, is handled as an in-app product.
         */
        public ProductType productType;
        public String offerToken;

        @Override
        public String toString() {
            // offerToken is left out of this text.
            return "PayReq{prodId=" + prodId + ", prodName=" + prodName + ", prodCount=" + prodCount
                    + ", prodPrice=" + prodPrice + ", appInfo=" + appInfo + ", extra=" + extra
                    + ", productType=" + productType + "}";
        }
    }

    /**
     * One payment: the game's request, the product, and what payNew fills in (pay type, order).
     */
    public static class PayData {
        public PayReq payReq;
        public ProductInfo productInfo;
        public OrderInfo orderInfo;
        /**
         * Null until payNew fills it in.
         */
        public PayType payType;
    }

    /**
     * A payment made in proxy mode, recorded under the proxy's order and the original pay type.
     */
    public static class SDKDirectlyPayData extends PayData {
        public OrderInfo proxyOrderInfo;
        public String originalPayType;
    }
}
