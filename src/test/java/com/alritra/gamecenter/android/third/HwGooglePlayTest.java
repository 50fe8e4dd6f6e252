/*
 * Drives the Google Play pay plug-in HwGooglePlay through SDKAPI against the in-process
 * GameServer, and the tests read back its PayService orders and GooglePlayService notifications.
 * Purchases are built as JSON and signed with a key pair whose public half the server verifies
 * with, then handed straight to the plug-in's listener methods. Reflection plants the pending pay
 * request and callback that an open purchase screen would leave. Tests wait by idling the main
 * looper, where answers arrive, through SDKAPITest.await, and settle gives late work time to show
 * up before a test asserts that something did not happen.
 */
package com.alritra.gamecenter.android.third;

import static com.alritra.gamesdk.api.SDKAPITest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alritra.gamecenter.android.third.hwgoogleplay.BillingManagerProxy;
import com.alritra.gamecenter.android.third.hwgoogleplay.BillingManagerSubsProxy;
import com.alritra.gamecenter.android.third.hwgoogleplay.CachePurchase;
import com.alritra.gamecenter.android.third.hwgoogleplay.CachePurchaseGenerator;
import com.alritra.gamecenter.android.third.hwgoogleplay.Utils;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKAPITest.Answer;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.util.AlriTraUtil;
import com.alritra.gamesdk.util.Util;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cyrotro.idle.host.GameServer;
import com.cyrotro.idle.host.GooglePlayService;
import com.cyrotro.idle.host.PayService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Google Play pay channel as the app joins it, with no Play Store: the billing client answers
 * unpaid, and only the tests hand in purchases.
 */
@RunWith(RobolectricTestRunner.class)
public class HwGooglePlayTest {

    /**
     * Success result handed to onPurchasesUpdated and onQueryPurchasesFinished as if the billing
     * client had answered.
     */
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    /**
     * Product details of idle.coin100, the Google code that coin_100 orders carry; $0.99 is 990000
     * micros, a million per unit.
     */
    private static final String COIN_SKU = "{\"productId\":\"idle.coin100\",\"type\":\"inapp\",\"price\":\"$0.99\","
            + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}";

    /** The app's Google Play key pair: the server verifies with the public key, the tests sign with the private one. */
    private static KeyPair keys;

    /**
     * Created fresh in every setUp; started passes it to init and payAfterCache reads its
     * SharedPreferences.
     */
    private Activity activity;

    /** What Google signs a purchase's original JSON with: SHA1withRSA, Base64. */
    private static String sign(String purchaseData) throws GeneralSecurityException {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        // Signs the UTF-8 bytes of exactly the string later stored as the purchase's original
        // JSON, so any changed byte makes verification fail.
        signer.update(purchaseData.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        // The key pair is made only while the field is null and reused after that; setPublicKey
        // still runs every time, so the server verifies against whichever pair sign uses.
        if (keys == null) {
            keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        }
        GooglePlayService.setPublicKey(keys.getPublic());
        // Application setup comes before onActivityCreate, the order an app's lifecycle calls them
        // in.
        SDKAPI.getIns().onApplicationCreate(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKAPI.getIns().onActivityCreate(activity);
    }

    private static void settle() throws InterruptedException {
        // Ten rounds of idling the main looper with 25 ms sleeps, about a quarter second, so work
        // from other threads can post and run; used after an await to show nothing more arrives.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private HwGooglePlay started() {
        // A fresh plug-in per call, initialised with the test's activity before its listener
        // methods are driven.
        HwGooglePlay googlePlay = new HwGooglePlay();
        googlePlay.init(activity);
        return googlePlay;
    }

    private static String login() throws Exception {
        // Guest login; the user id sits at result.userId inside the answer's message.
        Answer answer = new Answer();
        SDKAPI.getIns().loginByType("hwGuest", answer);
        return new JSONObject(answer.await().msg).getJSONObject("result").getString("userId");
    }

    private static PayEventData.PayData payData(String prodId) {
        // A one-unit request at a price of 0.99; orderInfo and payType are left for payNew or the
        // caller to fill.
        PayEventData.PayData data = new PayEventData.PayData();
        data.payReq = new PayEventData.PayReq();
        data.payReq.prodId = prodId;
        data.payReq.prodCount = "1";
        data.payReq.appInfo = "app-info";
        data.productInfo = new ProductInfo();
        data.productInfo.prodId = prodId;
        data.productInfo.prodName = "Coins";
        data.productInfo.prodPrice = "0.99";
        return data;
    }

    private static PayType googlePayType() {
        // The googleiab.v3 pay type, the same key ExtendSDKs.getSDK looks the plug-in up by in the
        // lock test.
        return Util.fromJson("{\"paytype\":\"googleiab.v3\"}", PayType.class);
    }

    /** A pay as payNew hands it to the plug-in, for an order put straight on the server. */
    private static PayEventData.PayData order(String prodId, String orderId) throws Exception {
        // The order starts as created on the server, so a test can tell delivered, cancelled and
        // untouched apart. Only coin_100 gets a Google code in chargeData; coin_500's empty
        // chargeData is what the lock test calls having no billing point.
        PayService.orders.put(orderId, new JSONObject().put("platformOrderId", orderId).put("prodId", prodId).put("status", "created"));
        PayEventData.PayData data = payData(prodId);
        data.payType = googlePayType();
        data.orderInfo = OrderInfo.parse(new JSONObject().put("platformOrderId", orderId)
                .put("chargeData", "coin_100".equals(prodId) ? new JSONObject().put("orderGoogleIABCode", "idle.coin100") : new JSONObject()));
        return data;
    }

    private static String status(String orderId) {
        // optString gives empty text for an order without a status, but an id that was never put
        // in orders makes get return null and throws.
        return PayService.orders.get(orderId).optString("status");
    }

    /** A purchase as Google reports it and signs it, of the order the pay flow named (null: none). */
    private static Purchase purchase(String productId, String token, String orderId) throws Exception {
        String json = new JSONObject().put("orderId", "GPA." + token).put("packageName", "com.cyrotro.idle")
                .put("obfuscatedProfileId", orderId == null ? null : Utils.encode(orderId))
                .put("productId", productId).put("purchaseTime", 1700000000000L).put("purchaseState", 0)
                .put("purchaseToken", token).put("quantity", 1).toString();
        // The signature covers this exact JSON text, so pairing it with other JSON, as the forged
        // case does, fails verification.
        return new Purchase(json, sign(json));
    }

    /** A pay whose Google purchase screen is open, as launchBillingFlow leaves it (it can't open here). */
    private static Answer paying(PayEventData.PayData data) throws Exception {
        Answer pay = new Answer();
        // set with a null target writes the static mPayRequest, while the callback lives on the
        // SDKAPI singleton.
        Field request = HwGooglePlay.class.getDeclaredField("mPayRequest");
        request.setAccessible(true);
        request.set(null, data);
        Field callback = SDKAPI.class.getDeclaredField("mPayCallback");
        callback.setAccessible(true);
        callback.set(SDKAPI.getIns(), pay);
        return pay;
    }

    /** The pay's answer, the pauses between the order's queries passing meanwhile. */
    private static int answer(Answer pay) throws InterruptedException {
        // Each round moves looper time forward two seconds, so the waits between order queries
        // pass within the await's real-time limit.
        await("the pay's answer", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return pay.code != null;
        });
        return pay.code;
    }

    /** The notifications the server received for that purchase token. */
    private static List<JSONObject> sent(String token) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject notification : GooglePlayService.notifications) {
            // Matches the token with its quotes, so tok-type-a would not also match a token such
            // as tok-type-ab.
            if (notification.optString("purchaseData").contains("\"" + token + "\"")) {
                list.add(notification);
            }
        }
        return list;
    }

    private String payAfterCache() {
        // The pay-after cache is the prefs file named by the package name plus pay_after_sp, key
        // googleplay_purchase, stored encoded and decoded here.
        return AlriTraUtil.desDecodeString(activity.getSharedPreferences(activity.getPackageName() + "pay_after_sp", Context.MODE_PRIVATE)
                .getString("googleplay_purchase", ""));
    }

    @Test
    public void googlePayFailsWithoutPlayStoreAndCancelsTheOrder() throws Exception {
        login();
        PayEventData.PayData data = payData("coin_100");
        Answer pay = new Answer();
        // payNew fills data.orderInfo with the new order, which the assertions read back; the
        // failure carries BILLING_UNAVAILABLE and the server order ends cancelled.
        SDKAPI.getIns().payNew(data, googlePayType(), pay);

        assertEquals(1, (int) pay.await().code);
        JSONObject answer = new JSONObject(pay.msg);
        assertEquals(data.orderInfo.platformOrderId, answer.getString("platformOrderId"));
        assertTrue(pay.msg, answer.getString("msg").startsWith("errorCode:" + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE));
        assertEquals("cancelled", status(data.orderInfo.platformOrderId));
    }

    @Test
    public void purchaseIsVerifiedDeliveredAndLeavesTheCacheAlsoWhenReplayedAtLogin() throws Exception {
        // The pay itself fails as in the test above but leaves a server order whose id the
        // purchase names.
        String userId = login();
        PayEventData.PayData data = payData("coin_100");
        Answer pay = new Answer();
        SDKAPI.getIns().payNew(data, googlePayType(), pay);
        pay.await();
        String orderId = data.orderInfo.platformOrderId;
        // What the pay flow saves once the product's details are in, before Google's screen opens.
        HwGooglePlay.inventory.getmPurchaseMap().put("idle.coin100", CachePurchaseGenerator.generateCachePurchase(data, "", new SkuDetails(COIN_SKU)));
        HwGooglePlay.savePurchaseCache("", new Gson().toJson(HwGooglePlay.inventory.getmPurchaseMap()), 1112, false);

        Purchase purchase = purchase("idle.coin100", "tok-deliver", orderId);
        // The purchase is written to the pay-after cache within onPurchasesUpdated, since the next
        // line checks for it without waiting.
        started().onPurchasesUpdated(OK, List.of(purchase));
        assertTrue(payAfterCache().contains("tok-deliver"));
        await("delivery", () -> "delivered".equals(status(orderId)) && !payAfterCache().contains("tok-deliver"));
        // The token's first notification is the verify call, carrying the logged-in user,
        // userIdPath sp2 and the Google signature unchanged.
        JSONObject verify = sent("tok-deliver").get(0);
        assertEquals("verify", verify.getString("action"));
        assertEquals(userId, verify.getString("userId"));
        assertEquals("sp2", verify.getString("userIdPath"));
        assertEquals(purchase.getSignature(), verify.getString("dataSignature"));

        // A purchase left in the cache (its notification never answered) is sent again at login.
        CachePurchase waiting = HwGooglePlay.inventory.getPurchase("idle.coin100");
        waiting.setPurchaseData(purchase.getOriginalJson());
        // The cached signature is stored through Utils.encode, unlike the raw one the verify call
        // carried.
        waiting.setSignature(Utils.encode(purchase.getSignature()));
        HwGooglePlay.inventoryNew.addPurchase("tok-deliver", waiting);
        HwGooglePlay.savePurchaseCache("pay_after_sp", new Gson().toJson(HwGooglePlay.inventoryNew.getmPurchaseMap()), 1114, false);
        // The second login replays what the pay_after_sp cache holds: the token's last
        // notification is a redelivery, and the order stays delivered.
        login();
        await("replay", () -> !payAfterCache().contains("tok-deliver"));
        List<JSONObject> all = sent("tok-deliver");
        assertEquals("redelivery", all.get(all.size() - 1).getString("action"));
        assertEquals("delivered", status(orderId));
    }

    @Test
    public void purchaseWhilePayingAnswersThePaidOnceDeliveredAndWrongSignatureIsRefused() throws Exception {
        HwGooglePlay googlePlay = started();
        Answer paid = paying(order("coin_100", "PAID1"));
        googlePlay.onPurchasesUpdated(OK, List.of(purchase("idle.coin100", "tok-paid", "PAID1")));
        assertEquals(0, answer(paid));
        assertEquals("delivered", status("PAID1"));

        Answer forged = paying(order("coin_100", "FORGED1"));
        // Signed as another purchase was.
        String signature = purchase("idle.coin100", "tok-paid", "PAID1").getSignature();
        googlePlay.onPurchasesUpdated(OK, List.of(new Purchase(purchase("idle.coin100", "tok-forged", "FORGED1").getOriginalJson(), signature)));
        // The mismatched signature fails verification: the pay answers 1 and FORGED1 keeps its
        // created status, so nothing was delivered.
        assertEquals(1, answer(forged));
        assertEquals("created", status("FORGED1"));
    }

    @Test
    public void skuListActionFailsWithoutPlayStore() throws Exception {
        Answer unavailable = new Answer();
        // Without a Play Store this action reports SERVICE_DISCONNECTED, not the
        // BILLING_UNAVAILABLE that a pay reports.
        SDKAPI.getIns().thirdExtend("{\"action\":\"ACTION_GET_SKU_DETAILS_LIST\"}", unavailable);
        assertEquals(1, (int) unavailable.await().code);
        assertTrue(unavailable.msg, unavailable.msg.contains("code:" + BillingClient.BillingResponseCode.SERVICE_DISCONNECTED));
    }

    @Test
    public void repeatedPurchaseTokenIsSentOnce() throws Exception {
        HwGooglePlay googlePlay = started();
        Purchase purchase = purchase("idle.once", "tok-once", null);
        // The same token arrives three times, twice in one query result and again as an update,
        // and the server must see it only once.
        googlePlay.onQueryPurchasesFinished(OK, List.of(purchase, purchase), 1113);
        googlePlay.onPurchasesUpdated(OK, List.of(purchase));

        // Waits for the first notification, then settles and checks that no second one came; that
        // single notification is a redelivery.
        await("a notification", () -> sent("tok-once").size() == 1);
        settle();
        assertEquals(1, sent("tok-once").size());
        assertEquals("redelivery", sent("tok-once").get(0).getString("action"));
    }

    @Test
    public void secondPayIsDroppedUntilTheFirstEndsOrSixtySecondsPass() throws Exception {
        // coin_500 has no billing point, so its pay fetches the points again, holding the lock.
        ExtendSDKs.get().getSDK("googleiab.v3").pay(order("coin_500", "LOCK1"));
        // LOCK2 is sent while LOCK1 still holds the lock and is dropped: after LOCK1 ends
        // cancelled and settle runs, LOCK2 is still created.
        ExtendSDKs.get().getSDK("googleiab.v3").pay(order("coin_100", "LOCK2"));
        await("the first pay's end", () -> "cancelled".equals(status("LOCK1")));
        settle();
        assertEquals("created", status("LOCK2"));

        // LOCK3 takes the lock again, and LOCK4 is sent only after the clock has moved past the
        // 60-second timeout below.
        ExtendSDKs.get().getSDK("googleiab.v3").pay(order("coin_500", "LOCK3"));
        // Runs what is queued up to the lock's timeout, before the billing-point answer: the marker,
        // due with the timeout, comes after it; an answer arriving meanwhile is posted after both.
        AtomicBoolean marker = new AtomicBoolean();
        new Handler(Looper.getMainLooper()).postAtTime(() -> marker.set(true), SystemClock.uptimeMillis() + 60000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        // Runs one task at a time and stops at the marker, so looper work posted after it is still
        // pending when LOCK4's pay starts.
        while (!marker.get()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ExtendSDKs.get().getSDK("googleiab.v3").pay(order("coin_100", "LOCK4"));
        await("the next pay's end", () -> "cancelled".equals(status("LOCK4")));
        settle();
        // LOCK4 ended while LOCK3 never did, so LOCK4 got through on the timeout and not after
        // LOCK3's end.
        assertEquals("created", status("LOCK3"));
    }

    @Test
    public void purchaseTypeIsLookedUpInDetailsThenBillingPoints() throws Exception {
        HwGooglePlay googlePlay = started();
        // The static maps are swapped for this test; finally restores the real billing points and
        // resets the other maps to null, so later tests are unaffected.
        Map<String, String> billingPoints = HwGooglePlay.subsBillingMap;
        // The expected result shows the lookup order: g.a is subs though the inapp product details
        // also hold it; g.b is inapp; g.c is subs from the subs sku details; g.d is inapp from the
        // sku details although a billing point names it; g.e is subs from billing points only;
        // g.f, found nowhere, is inapp.
        BillingManagerSubsProxy.subsProductDetailsMap = keys("g.a");
        BillingManagerProxy.productDetailsMap = keys("g.a", "g.b");
        BillingManagerSubsProxy.subsSkuDetailsMap = keys("g.b", "g.c");
        BillingManagerProxy.skuDetailsMap = keys("g.c", "g.d");
        HwGooglePlay.subsBillingMap = Map.of("vip", "g.d", "vip2", "g.e");
        try {
            List<Purchase> purchases = new ArrayList<>();
            // Splitting on empty text gives a, b, c, d, e and f, one purchase without an order id
            // for each.
            for (String id : "abcdef".split("")) {
                purchases.add(purchase("g." + id, "tok-type-" + id, null));
            }
            googlePlay.onPurchasesUpdated(OK, purchases);
        } finally {
            BillingManagerSubsProxy.subsProductDetailsMap = null;
            BillingManagerProxy.productDetailsMap = null;
            BillingManagerSubsProxy.subsSkuDetailsMap = null;
            BillingManagerProxy.skuDetailsMap = null;
            HwGooglePlay.subsBillingMap = billingPoints;
        }
        StringBuilder types = new StringBuilder();
        for (String id : "abcdef".split("")) {
            await("tok-type-" + id, () -> !sent("tok-type-" + id).isEmpty());
            // productType of each token's first notification, each followed by a space.
            types.append(sent("tok-type-" + id).get(0).getString("productType")).append(' ');
        }
        assertEquals("subs inapp subs inapp subs inapp ", types.toString());
    }

    private static <T> Map<String, T> keys(String... ids) {
        // Only the keys matter to the lookups; every value is null, and T takes whatever value
        // type the assigned field needs.
        Map<String, T> map = new HashMap<>();
        for (String id : ids) {
            map.put(id, null);
        }
        return map;
    }

    @Test
    public void subscriptionPricingFollowsTrialThenIntroductoryThenBasePrice() throws Exception {
        PayEventData.PayData data = payData("vip");
        data.payReq.productType = PayEventData.ProductType.SUBS;
        data.orderInfo = OrderInfo.parse(new JSONObject().put("platformOrderId", "SUB1"));
        String base = "\"productId\":\"idle.vip\",\"type\":\"subs\",\"price\":\"$4.99\",\"price_amount_micros\":4990000,"
                + "\"price_currency_code\":\"USD\"";
        String intro = ",\"introductoryPricePeriod\":\"P1M\",\"introductoryPriceAmountMicros\":990000,\"introductoryPrice\":\"$0.99\"";
        assertPricing(data, base + ",\"freeTrialPeriod\":\"P1W\"" + intro + ",\"introductoryPriceCycles\":1", "freeTrial 0 Free 2 1");
        assertPricing(data, base + intro + ",\"introductoryPriceCycles\":1", "payUpFront 990000 $0.99 2 1");
        assertPricing(data, base + intro + ",\"introductoryPriceCycles\":3", "payAsYouGo 990000 $0.99 2 3");
        assertPricing(data, base, " 4990000 $4.99 1 ");
    }

    private static void assertPricing(PayEventData.PayData data, String sku, String expected) throws Exception {
        // Gson leaves null fields out, so get would return null for a missing key; the blank
        // fields in the base-price case are therefore empty strings, which is why that expectation
        // starts and ends with a space.
        JsonObject cached = new Gson().toJsonTree(CachePurchaseGenerator.generateCachePurchase(data, "tok", new SkuDetails("{" + sku + "}")))
                .getAsJsonObject();
        List<String> got = new ArrayList<>();
        for (String key : new String[]{"paymentMode", "priceAmountMicros", "skuPrice", "recurrenceMode", "billingCycleCount"}) {
            got.add(cached.get(key).getAsString());
        }
        assertEquals(expected, String.join(" ", got));
        assertTrue(cached.get("subs").getAsBoolean());
        assertEquals("SUB1", cached.get("developerPayload").getAsString());
    }
}
