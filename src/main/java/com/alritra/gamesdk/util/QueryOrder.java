package com.alritra.gamesdk.util;

import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.net.ApiService;

import java.util.HashMap;

public class QueryOrder {

    /**
     * Asks the game server how the order stands: a delivered order answers the pay callback with
     * 0, any other state or a failed query with 1.
     */
    public void queryOrderStatus(PayEventData.PayData data) {
        HashMap<String, String> params = new HashMap<>();
        params.put("platformOrderId", data.orderInfo != null ? data.orderInfo.platformOrderId : "");
        ApiService.request("/pay/query", params, false, (code, result) -> {
            boolean delivered = code == 0 && "delivered".equals(result.optString("status"));
            SDKAPI.getIns().onPayResult(delivered ? 0 : 1, result.toString());
        });
    }
}
