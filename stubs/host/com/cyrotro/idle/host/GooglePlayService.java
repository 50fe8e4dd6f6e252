package com.cyrotro.idle.host;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Google Play part of the stand-in game server: the billing points (our prodId -> the
 * googleProductId of stubs/host/products.json) and purchase notifications. It has no Google key, so
 * it checks no signature: a purchase is delivered when it is purchased and of its order's product,
 * the order being the one the notification names, or the one whose id the pay flow put (Base64) into
 * the purchase's obfuscated profile id. Delivery marks the order "delivered", once per purchase token.
 */
public final class GooglePlayService {

    /** Every notification received, in order. */
    public static final List<JSONObject> notifications = new CopyOnWriteArrayList<>();

    /** Delivered purchase tokens -> their order. */
    private static final Map<String, String> delivered = new ConcurrentHashMap<>();

    private GooglePlayService() {
    }

    static JSONObject answer(String path, JSONObject request) throws Exception {
        switch (path) {
            case "/sdk/googleplay/billing_points": {
                JSONObject points = new JSONObject();
                for (JSONObject product : PayService.products.values()) {
                    if (product.has("googleProductId")) {
                        points.put(product.getString("prodId"), product.getString("googleProductId"));
                    }
                }
                return new JSONObject().put("code", 0).put("billing_point", points).put("subs_billing_point", new JSONObject());
            }
            case "/sdk/googleplay/notify":
                notifications.add(request);
                return deliver(request);
            default:
                return GameServer.failure(404, "no such api " + path);
        }
    }

    /** Verification and redelivery alike: a token already delivered is answered as before. */
    private static synchronized JSONObject deliver(JSONObject request) throws Exception {
        JSONObject purchase = new JSONObject(request.getString("purchaseData"));
        String token = purchase.getString("purchaseToken");
        String orderId = delivered.get(token);
        if (orderId != null) {
            return new JSONObject().put("code", 0).put("platformOrderId", orderId);
        }
        // The order the notification names, else the one the pay flow named in the purchase.
        String named = request.optString("platformOrderId");
        if (named.isEmpty() && purchase.has("obfuscatedProfileId")) {
            named = new String(Base64.getDecoder().decode(purchase.getString("obfuscatedProfileId")), StandardCharsets.UTF_8);
        }
        JSONObject order = PayService.orders.get(named);
        if (order == null) {
            return GameServer.failure(1, "unknown order");
        }
        if (purchase.optInt("purchaseState") != 0
                || !purchase.getString("productId").equals(PayService.products.get(order.getString("prodId")).optString("googleProductId"))) {
            return GameServer.failure(1, "purchase does not match its order");
        }
        if ("delivered".equals(order.optString("status"))) {
            return GameServer.failure(1, "order already delivered");
        }
        order.put("status", "delivered").put("purchaseToken", token);
        delivered.put(token, order.getString("platformOrderId"));
        return new JSONObject().put("code", 0).put("platformOrderId", order.getString("platformOrderId"));
    }
}
