package com.alritra.gamecenter.android.third.hwgoogleplay;

import java.util.HashMap;
import java.util.Map;

/**
 * The first purchase cache: the purchase saved for each Google product id before its billing flow
 * opens, as kept in preferences.
 */
public class Inventory {

    /**
     * Built eagerly, so getInventory never returns null.
     */
    private static final Inventory sInstance = new Inventory();

    /**
     * getmPurchaseMap hands out this map itself, so changes made through it change the cache.
     */
    private Map<String, CachePurchase> mPurchaseMap = new HashMap<>();

    public static Inventory getInventory() {
        return sInstance;
    }

    public Map<String, CachePurchase> getmPurchaseMap() {
        return mPurchaseMap;
    }

    /**
     * Takes the map itself, so a loop over the previous map goes on undisturbed.
     */
    public void setmPurchaseMap(Map<String, CachePurchase> purchaseMap) {
        mPurchaseMap = purchaseMap;
    }

    /**
     * The cached purchase under that key, or null.
     */
    public CachePurchase getPurchase(String key) {
        return mPurchaseMap.get(key);
    }
}
