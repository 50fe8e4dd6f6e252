package com.alritra.gamesdk.pay.model;

import org.json.JSONObject;

/**
 * An order created on the game server; chargeData carries what the pay channel needs.
 */
public class OrderInfo {
    public String platformOrderId;
    public JSONObject chargeData;

    public static OrderInfo parse(JSONObject result) {
        OrderInfo info = new OrderInfo();
        // A missing id reads as "".
        info.platformOrderId = result.optString("platformOrderId");
        info.chargeData = result.optJSONObject("chargeData");
        // chargeData is never null after parse, so pay channels can read it without a check.
        if (info.chargeData == null) {
            info.chargeData = new JSONObject();
        }
        return info;
    }
}
