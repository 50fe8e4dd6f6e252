/*
 * Product fields that ProductInfoResult fills from the charge answer's productInfo object.
 */
package com.alritra.gamesdk.pay.model;

public class ProductInfo {
    public String prodId;
    public String prodName;
    public String prodPrice;
}
