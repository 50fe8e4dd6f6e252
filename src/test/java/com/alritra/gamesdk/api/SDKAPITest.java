/*
 * Exercises SDKAPI's login, token, social-account, charge and password flows against the
 * in-process GameServer, and each call answers through an Answer. Answer and await are shared with
 * the other SDK tests. Answers arrive on the main looper, so waiting means idling that looper
 * until a condition holds. setUp starts the server and runs the SDK's application setup before
 * each test.
 */
package com.alritra.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.pay.model.response.ProductInfoResult;
import com.cyrotro.idle.host.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SDKAPITest {

    /** Records the answer of a login, charge, pay or extend callback. */
    public static class Answer implements SDKCallBack.Login, SDKCallBack.Base1, SDKCallBack.Pay, SDKCallBack.Extend {
        /**
         * Both fields are volatile because answers may be written off the test thread; code stays
         * null until a callback comes, which is what await polls for.
         */
        public volatile Integer code;
        public volatile String msg;

        @Override
        public void callback(int code, String msg) {
            // msg is written before code, so a thread that sees code set through the volatile read
            // also sees this callback's msg.
            this.msg = msg;
            this.code = code;
        }

        public Answer await() throws InterruptedException {
            // Returns this so a caller can read code or msg straight after waiting.
            SDKAPITest.await("an answer", () -> code != null);
            return this;
        }
    }

    /** Runs the main looper, where the SDK answers, until the condition holds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds with 25 ms sleeps, about ten seconds of real time; the condition is
        // checked before each round, so an already true condition costs nothing.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checked once more after the loop, failing with "no " followed by the awaited thing's
        // name.
        assertTrue("no " + what, condition.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        SDKAPI.getIns().onApplicationCreate(RuntimeEnvironment.getApplication());
    }

    static JSONObject login(String type) throws Exception {
        Answer answer = new Answer();
        SDKAPI.getIns().loginByType(type, answer);
        answer.await();
        // The answer's message doubles as the failure text, so a refused login shows the server's
        // reply.
        assertEquals(answer.msg, 0, (int) answer.code);
        return new JSONObject(answer.msg).getJSONObject("result");
    }

    @Test
    public void guestLoginGivesThisDevicesAccount() throws Exception {
        List<LoginInfo> posted = new ArrayList<>();
        EventBus.subscribe("LOGIN_SUCCESS_DATA", (LoginInfo info) -> posted.add(info));

        // The first guest login creates the account (isCreate 1), sets the wrapper's uid and posts
        // LOGIN_SUCCESS_DATA with the same id; the second finds the same account with isCreate 0.
        JSONObject first = login("hwGuest");
        assertEquals("1", first.getString("isCreate"));
        assertEquals(first.getString("userId"), SDKWrapper.getInstance().getUid());
        assertEquals(first.getString("userId"), posted.get(posted.size() - 1).userId);
        JSONObject second = login("hwGuest");
        assertEquals(first.getString("userId"), second.getString("userId"));
        assertEquals("0", second.getString("isCreate"));

        Answer noChannel = new Answer();
        SDKAPI.getIns().loginByType("hwNoSuchChannel", noChannel);
        // An unknown login type still answers, with a nonzero code.
        assertNotEquals(0, (int) noChannel.await().code);
    }

    @Test
    public void tokenLogsInUntilLogout() throws Exception {
        String token = login("hwGuest").getString("token");
        Answer byToken = new Answer();
        SDKAPI.getIns().loginByToken(token, byToken);
        assertEquals(0, (int) byToken.await().code);

        Answer logout = new Answer();
        // This Answer becomes the login callback that logout later answers; its first answer is
        // cleared so the await below waits for logout's answer.
        SDKAPI.getIns().loginByToken(token, logout);
        logout.await();
        logout.code = null;
        SDKAPI.getIns().logout(true);
        // Logout answers the held login callback with 3 and clears the uid; the old token is then
        // refused with 1.
        assertEquals(3, (int) logout.await().code);
        assertEquals("", SDKWrapper.getInstance().getUid());

        Answer stale = new Answer();
        SDKAPI.getIns().loginByToken(token, stale);
        assertEquals(1, (int) stale.await().code);
    }

    @Test
    public void snsAccountIsCheckedBoundAndLoggedIn() throws Exception {
        String userId = login("hwGuest").getString("userId");
        // A social id built from the user id starts unbound; after binding, the check reports the
        // owning user, and logging in with it gives that user.
        SnsInfo sns = new SnsInfo("fb:" + userId, "channel-token");
        Answer check = new Answer();
        SDKAPI.getIns().checkSnsInfo(sns, check);
        assertEquals(false, new JSONObject(check.await().msg).getBoolean("bound"));

        Answer bind = new Answer();
        SDKAPI.getIns().bindBySnsId(sns, userId, bind);
        assertEquals(0, (int) bind.await().code);
        check = new Answer();
        SDKAPI.getIns().checkSnsInfo(sns, check);
        assertEquals(userId, new JSONObject(check.await().msg).getString("userId"));

        Answer login = new Answer();
        SDKAPI.getIns().loginBySnsInfo(sns, login);
        assertEquals(userId, new JSONObject(login.await().msg).getJSONObject("result").getString("userId"));
    }

    @Test
    public void chargeAnswersPayTypesAndTheProduct() throws Exception {
        login("hwGuest");
        PayEventData.PayReq req = new PayEventData.PayReq();
        // The coin_500 charge lists weixin first among store payments, and the same message parses
        // to a price of 4.99.
        req.prodId = "coin_500";
        req.prodCount = "1";
        Answer charge = new Answer();
        SDKAPI.getIns().charge(req, charge);
        assertEquals(0, (int) charge.await().code);
        JSONObject result = new JSONObject(charge.msg).getJSONObject("result");
        assertEquals("weixin", result.getJSONArray("store_payment").getJSONObject(0).getString("paytype"));
        assertEquals("4.99", ((ProductInfoResult) new ProductInfoResult().parse(charge.msg)).productInfo.prodPrice);
    }

    @Test
    public void threeWrongPasswordsThenALoginPassesThroughTheCaptcha() throws Exception {
        // nanoTime gives a new account each run, so failed attempts another test left on the
        // server are not counted.
        String account = "pwd" + System.nanoTime();
        // The first attempt, with the right password, succeeds; three wrong ones follow, each
        // answered 1.
        for (String pwd : new String[]{"secret", "wrong", "wrong", "wrong"}) {
            Answer answer = new Answer();
            SDKAPI.getIns().loginByPwd(account, pwd, answer);
            assertEquals(pwd.equals("secret") ? 0 : 1, (int) answer.await().code);
        }
        // The captcha track id in the SDK's params is read before the next login and must differ
        // after it, showing the login went through a captcha step.
        String trackId = SDKParamsBuilder.newInstance().toJSONObject().optString("sdk_yidun_captcha_track_id");
        Answer answer = new Answer();
        SDKAPI.getIns().loginByPwd(account, "secret", answer);
        assertEquals(answer.msg, 0, (int) answer.await().code);
        assertNotEquals(trackId, SDKParamsBuilder.newInstance().toJSONObject().optString("sdk_yidun_captcha_track_id"));
    }

    @Test
    public void eventBusDeliversOnlyToThatEventsHandlers() {
        List<String> got = new ArrayList<>();
        // Handlers for A run in the order they subscribed; posting C, which has no handlers,
        // changes nothing.
        EventBus.subscribe("A", (String s) -> got.add("a1:" + s));
        EventBus.subscribe("A", (String s) -> got.add("a2:" + s));
        EventBus.subscribe("B", (String s) -> got.add("b:" + s));
        EventBus.post("A", "x");
        assertEquals(List.of("a1:x", "a2:x"), got);
        EventBus.post("C", "y");
        assertEquals(2, got.size());
    }
}
