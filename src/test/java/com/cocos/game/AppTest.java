/*
 * Runs the app end to end under Robolectric: setUp starts GameServer, builds AppActivity, calls
 * BridgeJS.initSDK with a reward ad id and a currency, then clears the scripts received so far.
 * Each test calls BridgeJS methods and reads the answer with engine, which waits for the next
 * and.SDK.<function>( script, removes it and returns its argument. Two shadows intercept Firebase
 * Analytics and AppsFlyer, so logged events, the user id and the AppsFlyer init and start calls
 * land in static maps and lists that the tests inspect.
 */
package com.cocos.game;

import static com.alritra.gamesdk.api.SDKAPITest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;

import com.alritra.gamecenter.android.third.hwgoogleplay.BillingManagerProxy;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.android.billingclient.api.SkuDetails;
import com.cocos.game.SDK.AloneHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cyrotro.idle.host.AnalyticsIntake;
import com.cyrotro.idle.host.GameServer;
import com.cyrotro.idle.host.PayService;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app as the engine's scripts drive it: GameApplication from the manifest, AppActivity, and
 * BridgeJS's calls, with what reaches the engine read from the Cocos stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.appsflyer.internal", "com.google.firebase.analytics"},
        shadows = {AppTest.FirebaseEvents.class, AppTest.AppsFlyerEvents.class})
public class AppTest {

    /** Records what the app hands to Firebase Analytics. */
    @Implements(FirebaseAnalytics.class)
    public static class FirebaseEvents {
        /**
         * Keyed by event name, so a later event of the same name replaces the earlier bundle;
         * static because Robolectric makes a shadow for each FirebaseAnalytics instance.
         */
        static final Map<String, Bundle> events = new ConcurrentHashMap<>();
        /**
         * Holds the latest id passed to setUserId; volatile so the test thread sees a write made
         * on any thread.
         */
        static volatile String userId;

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Replaces the SDK's own logging, so the event is only recorded, never sent.
            events.put(name, params);
        }

        @Implementation
        protected void setUserId(String id) {
            userId = id;
        }
    }

    /** Records what the app hands to AppsFlyer (its SDK's implementation class). */
    @Implements(className = "com.appsflyer.internal.AFa1aSDK")
    public static class AppsFlyerEvents {
        /**
         * Keeps the last values for each event name.
         */
        static final Map<String, Map<String, Object>> events = new ConcurrentHashMap<>();
        /**
         * Records init and start calls in order; a CopyOnWriteArrayList lets the test read it
         * while other threads append.
         */
        static final List<String> started = new CopyOnWriteArrayList<>();
        /**
         * The intercepted SDK object, which the reflector needs to call its own init and start.
         */
        @RealObject
        private Object real;

        @ForType(className = "com.appsflyer.internal.AFa1aSDK")
        interface AppsFlyer {
            @Direct
            AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context);

            @Direct
            void start(Context context);
        }

        @Implementation
        protected AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
            started.add("init " + key);
            // Records the key, then runs the real init, so the SDK is set up as usual and the
            // caller gets its real return value.
            return reflector(AppsFlyer.class, real).init(key, listener, context);
        }

        @Implementation
        protected void start(Context context) {
            started.add("start");
            // Records the call, then starts the SDK through its original code.
            reflector(AppsFlyer.class, real).start(context);
        }

        @Implementation
        protected void logEvent(Context context, String name, Map<String, Object> values) {
            // Not passed on to the real SDK, so AppsFlyer events are recorded only.
            events.put(name, values);
        }
    }

    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The ad id lets the rewarded ad load, and the currency is what the af_purchase check
        // later expects whatever the call passes.
        BridgeJS.initSDK("{\"rewardAdId_strength\":\"ca-app-pub-idle/reward\",\"currency\":\"EUR\"}");
        // Runs the main-looper work that initSDK queued, such as the ad load, before the test
        // begins.
        shadowOf(activity.getMainLooper()).idle();
        // Drops the scripts of start-up, so engine only sees answers to the test's own calls.
        CocosJavascriptJavaBridge.scripts.clear();
    }

    /** The argument of the next and.SDK.<function>(..) call that reached the engine; taken once. */
    private static String engine(String function) throws InterruptedException {
        String prefix = "and.SDK." + function + "(";
        // Waits through SDKAPITest.await until a script for this function has reached the engine.
        await(function, () -> CocosJavascriptJavaBridge.scripts.stream().anyMatch(s -> s.startsWith(prefix)));
        String script = CocosJavascriptJavaBridge.scripts.stream().filter(s -> s.startsWith(prefix)).findFirst().get();
        // Removing the script means a later call for the same function waits for a new answer
        // instead of returning this one.
        CocosJavascriptJavaBridge.scripts.remove(script);
        // Cuts the prefix and the two characters after the argument:
        // "and.SDK.onLoginResult({..});" gives "{..}".
        return script.substring(prefix.length(), script.length() - 2);
    }

    // Runs a login call and returns the userId from the onLoginResult it causes.
    private static String login(Runnable call) throws Exception {
        call.run();
        return new JSONObject(engine("onLoginResult")).getString("userId");
    }

    @Test
    public void everyLoginReachesTheGameAndLogoutToo() throws Exception {
        BridgeJS.loginHwGuest();
        JSONObject guest = new JSONObject(engine("onLoginResult"));
        // The token from the guest login logs the same user in again, so loginByToken returns the
        // guest's userId.
        assertEquals(guest.getString("userId"), login(() -> BridgeJS.loginByToken(guest.optString("token"))));
        // Facebook, Google and YiDun logins each answer with an all-digit user id.
        assertTrue(login(BridgeJS::loginHwFacebook).matches("\\d+"));
        assertTrue(login(BridgeJS::loginHwGoogle).matches("\\d+"));
        assertTrue(login(BridgeJS::loginByYiDun).matches("\\d+"));
        BridgeJS.logoutAccount();
        // Logout answers onLoginOut with code 3, and an unknown token below fails with code -1
        // instead of sending no answer.
        assertEquals(3, new JSONObject(engine("onLoginOut")).getInt("code"));
        BridgeJS.loginByToken("no-such-token");
        assertEquals(-1, new JSONObject(engine("onLoginResult")).getInt("code"));
    }

    @Test
    public void googleAccountBindsToTheUserAndChecksBound() throws Exception {
        String userId = login(BridgeJS::loginHwGuest);
        BridgeJS.bindAccount("google");
        // A successful bind answers with the same userId inside msg.
        assertEquals(userId, new JSONObject(engine("onBindResult")).getJSONObject("msg").getString("userId"));
        // An empty call: it only reads the onLoginResult that the bind also sent, which still
        // names the same user.
        assertEquals(userId, login(() -> { }));
        BridgeJS.checkSnsInfo("google");
        assertTrue(new JSONObject(engine("onCheckSnsInfoCallback")).getBoolean("bound"));
        // A channel other than google or facebook maps to none, and the game hears why.
        BridgeJS.bindAccount("twitter");
        assertEquals(-1, new JSONObject(engine("onBindResult")).getInt("code"));
        BridgeJS.checkSnsInfo("twitter");
        assertEquals(-1, new JSONObject(engine("onCheckSnsInfoCallback")).getInt("code"));
        // A bind that fails leaves the player logged in as before.
        login(BridgeJS::loginHwFacebook);
        BridgeJS.bindAccount("google");
        // Binding Google while logged in through Facebook fails with code 2.
        assertEquals(2, new JSONObject(engine("onBindResult")).getInt("code"));
        BridgeJS.checkSnsInfo("google");
        engine("onCheckSnsInfoCallback");
        assertTrue(CocosJavascriptJavaBridge.scripts.stream().noneMatch(s -> s.startsWith("and.SDK.onLoginResult(")));
    }

    @Test
    public void payAsksForThePayTypeAndAnswersUnpaid() throws Exception {
        login(BridgeJS::loginHwGuest);
        BridgeJS.getPayReq("coin_500", "4.99", "500 Coins", "1", "order-1", "level-3");
        // Pay types come back as a JSON map from index to type name, and the game then picks one
        // with setPayType.
        assertEquals("{\"1\":\"weixin\",\"2\":\"ali.cn.app\"}", engine("onSelectPayType"));
        BridgeJS.setPayType("weixin");
        JSONObject unpaid = new JSONObject(engine("onPayResponse"));
        assertEquals(1, unpaid.getInt("code"));
        // The order on the pay service, found by platformOrderId, is marked cancelled since
        // nothing was paid.
        assertEquals("cancelled", PayService.orders.get(unpaid.getString("platformOrderId")).getString("status"));
        BridgeJS.getPayReq("coin_100", "0.99", "100 Coins", "1", "order-2", "level-3");
        // The second order also answers with the unpaid code 1, without a further setPayType call.
        assertEquals(1, new JSONObject(engine("onPayResponse")).getInt("code"));
    }

    @Test
    public void rewardedAdRewardsOnceLoadedAndFailsWithoutAd() throws Exception {
        BridgeJS.showAD("");
        // The ad loaded in setUp, so showing it rewards with code "0", sent as a string.
        assertEquals("0", new JSONObject(engine("onRewardCallback")).getString("code"));
        // With no reward ad id in the game info the next load fails, so the show below answers
        // "1".
        BridgeJS.initSDK("{}");
        shadowOf(activity.getMainLooper()).idle();
        BridgeJS.showAD("");
        assertEquals("1", new JSONObject(engine("onRewardCallback")).getString("code"));
        // The failed load is tried again later, and the ad loads once it can.
        BridgeJS.gameInfo.put("rewardAdId_strength", "ca-app-pub-idle/reward");
        // Advancing the looper 30 seconds runs the later retry, which now finds the id restored in
        // gameInfo.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(30));
        BridgeJS.showAD("");
        assertEquals("0", new JSONObject(engine("onRewardCallback")).getString("code"));
    }

    @Test
    public void permissionCheckFailsTheLoginUntilGranted() throws Exception {
        // Without POST_NOTIFICATIONS granted checkPermission returns 0 and also sends a failed
        // onLoginResult with code -1; once granted it returns 1.
        assertEquals(0, BridgeJS.checkPermission());
        assertEquals(-1, new JSONObject(engine("onLoginResult")).getInt("code"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(1, BridgeJS.checkPermission());
    }

    @Test
    public void deviceCallsReachTheDevice() throws Exception {
        BridgeJS.getSystemInfo();
        // isDebug and appVersion arrive as strings.
        assertEquals("{\"isDebug\":\"false\",\"appVersion\":\"12\"}", engine("onGetSystemInfo"));
        BridgeJS.playVibrate(200);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow vibrator records the duration of the last vibration.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        BridgeJS.copyText("invite-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        BridgeJS.onExitGame();
        // onExitGame finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void analyticsEventsCarryTheGamesParameters() throws Exception {
        BridgeJS.initNativeGA("idle-app", "2001", "3001");
        // nativeGA events go through the analytics SDK to the intake server, with the game's JSON
        // carried as a single string in proj_properties.
        BridgeJS.nativeGA("stage_clear", "{\"stage\":4}");
        await("the event", () -> AnalyticsIntake.received.stream()
                .anyMatch(e -> e.optJSONObject("base").optString("event").equals("stage_clear")
                        && e.optJSONObject("properties").optString("proj_properties").equals("{\"stage\":4}")));

        BridgeJS.initFireBase();
        BridgeJS.setFireBaseUserId("100001");
        assertEquals("100001", FirebaseEvents.userId);
        // In the Firebase bundle a number becomes the string "3" and a nested object its JSON
        // text.
        BridgeJS.firebaseAnalytics("level_up", "{\"level\":3,\"boss\":{\"hp\":9}}");
        Bundle params = FirebaseEvents.events.get("level_up");
        assertEquals("3", params.getString("level"));
        assertEquals("{\"hp\":9}", params.getString("boss"));
        BridgeJS.firebaseAnalytics("note", "plain text");
        // Text that is not JSON still logs a bundle with one entry.
        assertEquals(1, FirebaseEvents.events.get("note").size());

        // GameApplication inits AppsFlyer with the dev-key setting and starts it.
        assertEquals(List.of("init IDLE_APPSFLYER_DEV_KEY", "start"), AppsFlyerEvents.started.subList(0, 2));
        // AppsFlyer gets the parsed values, with numbers kept as Integer, plus the raw text under
        // "properties".
        BridgeJS.appsflyer("level_up", "{\"level\":3}");
        assertEquals(3, AppsFlyerEvents.events.get("level_up").get("level"));
        assertEquals("{\"level\":3}", AppsFlyerEvents.events.get("level_up").get("properties"));
        BridgeJS.appsflyer("note", "plain text");
        // Text that is not JSON yields only the "properties" entry.
        assertEquals(Map.of("properties", "plain text"), AppsFlyerEvents.events.get("note"));
        BridgeJS.postPurchaseEvent("0.99", "coin_100", "USD");
        // The purchase currency is the "EUR" from initSDK, not the "USD" passed here.
        assertEquals("EUR", AppsFlyerEvents.events.get("af_purchase").get("af_currency"));
    }

    @Test
    public void productDetailsComeFromTheSkuList() throws Exception {
        AloneHelper.initProducts();
        shadowOf(activity.getMainLooper()).idle();
        // No SKU details are loaded yet, so looking up the game's product id returns null.
        assertNull(AloneHelper.queryProductDetails("coin_100"));
        // skuDetailsMap holds the store's details by store product id and ourSkuDetailsList the
        // game's product id with its price; both are static, so finally clears them for other
        // tests.
        BillingManagerProxy.skuDetailsMap = Map.of("idle.coin100", new SkuDetails("{\"productId\":\"idle.coin100\",\"type\":\"inapp\"}"));
        BillingManagerProxy.ourSkuDetailsList = List.of(Map.of("ourProductId", "coin_100", "price", "$0.99"));
        try {
            AloneHelper.initProducts();
            // The details may appear after initProducts returns, so the test polls for them.
            await("the sku list", () -> AloneHelper.queryProductDetails("coin_100") != null);
            assertEquals("$0.99", AloneHelper.queryProductDetails("coin_100").getString("price"));
        } finally {
            BillingManagerProxy.skuDetailsMap = null;
            BillingManagerProxy.ourSkuDetailsList = null;
        }
    }
}
