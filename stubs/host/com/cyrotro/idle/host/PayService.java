package com.cyrotro.idle.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The pay part of the stand-in game server: products and their pay types from stubs/host/
 * products.json, and orders in memory (created, then cancelled or delivered).
 */
public final class PayService {

    public static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();

    static final Map<String, JSONObject> products = new ConcurrentHashMap<>();
    private static final AtomicInteger nextOrder = new AtomicInteger(1);

    static {
        try {
            JSONArray list = new JSONObject(new String(PayService.class.getResourceAsStream("/products.json").readAllBytes(),
                    StandardCharsets.UTF_8)).getJSONArray("products");
            for (int i = 0; i < list.length(); i++) {
                products.put(list.getJSONObject(i).getString("prodId"), list.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read products.json from the classpath", e);
        }
    }

    private PayService() {
    }

    static JSONObject answer(String path, JSONObject request) throws Exception {
        switch (path) {
            case "/sdk/pay/charge": {
                JSONObject product = products.get(request.getString("prodId"));
                if (product == null) {
                    return GameServer.failure(1, "unknown product");
                }
                JSONArray payments = new JSONArray();
                JSONArray payTypes = product.getJSONArray("payTypes");
                for (int i = 0; i < payTypes.length(); i++) {
                    payments.put(new JSONObject().put("paytype", payTypes.getString(i)));
                }
                return new JSONObject().put("code", 0).put("store_payment", payments).put("productInfo", new JSONObject()
                        .put("prodId", product.getString("prodId")).put("prodName", product.getString("prodName"))
                        .put("prodPrice", product.getString("prodPrice")));
            }
            case "/sdk/pay/order":
                return order(request);
            case "/sdk/pay/cancel": {
                JSONObject order = orders.get(request.getString("platformOrderId"));
                if (order == null) {
                    return GameServer.failure(1, "unknown order");
                }
                order.put("status", "cancelled").put("msg", request.optString("msg"));
                return new JSONObject().put("code", 0);
            }
            case "/sdk/pay/query": {
                JSONObject order = orders.get(request.getString("platformOrderId"));
                return order == null ? GameServer.failure(1, "unknown order") : new JSONObject(order.toString()).put("code", 0);
            }
            default:
                return GameServer.failure(404, "no such api " + path);
        }
    }

    private static JSONObject order(JSONObject request) throws Exception {
        String userId = AccountService.userOf(request.optString("token"));
        if (userId == null) {
            return GameServer.failure(1, "not logged in");
        }
        JSONObject product = products.get(request.getString("prodId"));
        String payType = request.getString("paytype");
        if (product == null || !product.getJSONArray("payTypes").toString().contains("\"" + payType + "\"")) {
            return GameServer.failure(1, "product cannot be paid with " + payType);
        }
        String orderId = "IDLE" + nextOrder.getAndIncrement();
        JSONObject order = new JSONObject().put("platformOrderId", orderId).put("userId", userId)
                .put("prodId", product.getString("prodId")).put("paytype", payType).put("status", "created");
        orders.put(orderId, order);
        JSONObject chargeData = new JSONObject();
        if (product.has("googleProductId")) {
            chargeData.put("orderGoogleIABCode", product.getString("googleProductId"));
        }
        return new JSONObject().put("code", 0).put("platformOrderId", orderId).put("chargeData", chargeData);
    }
}
