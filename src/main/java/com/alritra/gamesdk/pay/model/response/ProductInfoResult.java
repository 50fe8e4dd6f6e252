/*
 * Reads a charge answer: the base parse sets the code, then the productInfo object under result is
 * converted to a ProductInfo.
 */
package com.alritra.gamesdk.pay.model.response;

import com.alritra.gamesdk.data.ApiResult;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.util.Util;

import org.json.JSONObject;

/**
 * The charge answer: its result carries the product under "productInfo".
 */
public class ProductInfoResult extends ApiResult {

    public ProductInfo productInfo;

    @Override
    public ApiResult parse(JSONObject json) {
        super.parse(json);
        JSONObject result = json.optJSONObject("result");
        // When result or its productInfo object is missing, productInfo keeps its earlier value,
        // null on a fresh object, though the code is still set.
        JSONObject product = result == null ? null : result.optJSONObject("productInfo");
        if (product != null) {
            productInfo = Util.fromJson(product.toString(), ProductInfo.class);
        }
        return this;
    }
}
