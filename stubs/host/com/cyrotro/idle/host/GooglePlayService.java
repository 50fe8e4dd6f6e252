package com.cyrotro.idle.host;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Google Play part of the stand-in game server: the billing points (our prodId -> the
 * googleProductId of stubs/host/products.json) and purchase notifications. As the game server does
 * with the app's Google Play public key, it verifies each purchase's signature (SHA1withRSA over the
 * purchase's original JSON, Base64) with the key that a test's own call installs; with none
 * installed, as in the start, it refuses every purchase. A verified purchase is delivered when it is
 * purchased and of its order's product, the order being the one the notification names, or the one
 * whose id the pay flow put (Base64) into the purchase's obfuscated profile id. Delivery marks the
 * order "delivered", once per purchase token.
 */
public final class GooglePlayService {

    /** Every notification received, in order. */
    public static final List<JSONObject> notifications = new CopyOnWriteArrayList<>();

    /** Delivered purchase tokens -> their order. */
    private static final Map<String, String> delivered = new ConcurrentHashMap<>();

    /** The app's Google Play public key; only a test installs one. */
    private static volatile PublicKey publicKey;

    private GooglePlayService() {
    }

    /** Installs the public key that purchases are verified with (null: none, every purchase refused). */
    public static void setPublicKey(PublicKey key) {
        publicKey = key;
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
        if (!signed(request.getString("purchaseData"), request.optString("dataSignature"))) {
            return GameServer.failure(1, "purchase signature does not verify");
        }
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

    private static boolean signed(String purchaseData, String signature) {
        PublicKey key = publicKey;
        if (key == null) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
