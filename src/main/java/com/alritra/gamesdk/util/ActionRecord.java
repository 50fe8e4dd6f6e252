package com.alritra.gamesdk.util;

import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.net.ApiService;

import org.json.JSONException;

import java.util.HashMap;

public class ActionRecord {

    /**
     * Records a failed pay (code 0) or one the user cancelled (code 1) on the game server, then
     * fails the pay callback with that order.
     */
    public static void cancelOrder(String platformOrderId, String payType, String msg, int code, PayEventData.PayData data) {
        HashMap<String, String> params = new HashMap<>();
        params.put("platformOrderId", platformOrderId);
        params.put("paytype", payType);
        params.put("msg", msg);
        params.put("code", String.valueOf(code));
        // Not gated by the captcha.
        ApiService.request("/pay/cancel", params, false, (ret, result) -> {
            // Runs for a failed request too, when result is an error object. Either way the pay
            // callback gets code 1.
            try {
                // Replaces whatever code the server answered, so the game always sees 1 here.
                result.put("code", 1);
                result.put("msg", msg);
                result.put("platformOrderId", platformOrderId);
                // true only for a cancel by the user (code 1).
                result.put("cancel", code == 1);
            } catch (JSONException ignored) {
            }
            SDKAPI.getIns().onPayResult(1, result.toString());
        });
    }
}
