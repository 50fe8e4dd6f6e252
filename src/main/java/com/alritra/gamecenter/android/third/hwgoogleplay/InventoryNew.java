package com.alritra.gamecenter.android.third.hwgoogleplay;

/**
 * The second purchase cache ("pay_after_sp"): purchases by purchase token, kept until the game
 * server has answered their notification.
 */
public class InventoryNew extends Inventory {

    /**
     * Starts with its own map, apart from the one in Inventory's instance.
     */
    private static final InventoryNew sInstance = new InventoryNew();

    public static InventoryNew getInventory() {
        return sInstance;
    }

    public void addPurchase(String token, CachePurchase purchase) {
        // A second add for the same token replaces the earlier purchase.
        getmPurchaseMap().put(token, purchase);
    }

    public void removePurchase(String token) {
        getmPurchaseMap().remove(token);
    }
}
