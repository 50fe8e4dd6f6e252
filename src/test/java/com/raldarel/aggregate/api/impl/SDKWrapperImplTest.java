/*
 * Covers account login, binding, server, payment, extension and encoding calls made through
 * Interface. They run against local account, game and pay services whose state the tests also read
 * directly. Most calls answer under a string key read with Engine.answer, while some take an
 * Engine.Answer object that is awaited instead. Steps depend on earlier ones: a login must succeed
 * before binding, paying or reading login data, and the server URL must be restored before the
 * next login. Account names and phone numbers embed System.nanoTime(), so each run starts
 * unregistered.
 */
package com.raldarel.aggregate.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.PelnoVia.Interface;
import com.alritra.gamesdk.util.AlriTraUtil;
import com.cyrotro.idle.host.AccountService;
import com.cyrotro.idle.host.GameServer;
import com.cyrotro.idle.host.PayService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class SDKWrapperImplTest {

    /** The user of a login answer: {"result":{"userId":..,...}}. */
    private static JSONObject user(String answer) throws Exception {
        // The answer itself serves as the assertion message, so a failure shows what came back.
        // The three-character "ok:" prefix is what substring(3) drops.
        assertTrue(answer, answer.startsWith("ok:"));
        return new JSONObject(answer.substring(3)).getJSONObject("result");
    }

    @Test
    public void guestTokenPasswordLoginsAndLogout() throws Exception {
        Engine.start(true);
        Engine.Answer guest = new Engine.Answer();
        Interface.LoginAsGuest(guest);
        JSONObject user = user(guest.await());
        Interface.GetLoginData("", "data");
        // Login data must name the same user that the guest login returned.
        assertEquals(user.getString("userId"), new JSONObject(Engine.answer("data").substring(3)).getString("userId"));
        Interface.GetLoginLastType("", "last");
        assertTrue(Engine.answer("last").contains("\"loginType\":\"guest\""));
        // Logging in with the token from the guest answer must resolve to that same user.
        Interface.GetLoginByToken(user.getString("token"), "token");
        assertEquals(user.getString("userId"), user(Engine.answer("token")).getString("userId"));
        // A channel name with no plug-in behind it must answer a failure.
        Interface.LoginByType("noSuchChannel", "channel");
        assertTrue(Engine.answer("channel").startsWith("fail:"));

        String account = "pwd" + System.nanoTime();
        // The first password login for this fresh account yields a user. Repeating it with the
        // same credentials must return that same userId.
        Interface.LoginByPwd("{\"account\":\"" + account + "\",\"pwd\":\"secret\"}", "pwd");
        String userId = user(Engine.answer("pwd")).getString("userId");
        Interface.LoginByPwd("{\"account\":\"" + account + "\",\"pwd\":\"secret\"}", "pwd2");
        assertEquals(userId, user(Engine.answer("pwd2")).getString("userId"));
        Engine.Answer again = new Engine.Answer();
        // A second guest login on the same device must return the earlier guest user. The again
        // object is kept because it later receives the logout notice.
        Interface.LoginByGuest("", again);
        assertEquals(user.getString("userId"), user(again.await()).getString("userId"));

        Interface.LoginOut("{\"sdkName\":\"\",\"cleanSdk\":false}");
        // Logout is observed as a further value on again that contains code 3, polled through
        // Engine.await.
        assertTrue(Engine.await(() -> again.value.contains("\"code\":3")));
        Interface.GetLoginData("", "noData");
        // Once logged out, login data answers this failure.
        assertEquals("fail:not logged in", Engine.answer("noData"));
    }

    @Test
    public void phoneCodesLogInAndBind() throws Exception {
        Engine.start(true);
        // The clock-based number makes CheckPhoneReg first report it unregistered; logging in with
        // it registers it.
        String phone = "139" + System.nanoTime() % 100000000;
        Interface.CheckPhoneReg(phone, "reg");
        assertTrue(Engine.answer("reg").contains("\"registered\":false"));
        Interface.GetPhoneLoginVerify(phone, "code");
        assertTrue(Engine.answer("code").startsWith("ok:"));
        // The verification code is read from AccountService.phoneCodes, where the code request
        // left it under this phone.
        Interface.LoginWithPhone("{\"phoneId\":\"" + phone + "\",\"code\":\"" + AccountService.phoneCodes.get(phone) + "\"}", "phone");
        user(Engine.answer("phone"));
        Interface.CheckPhoneReg(phone, "reg2");
        assertTrue(Engine.answer("reg2").contains("\"registered\":true"));

        Engine.Answer guest = new Engine.Answer();
        Interface.LoginAsGuest(guest);
        String guestId = user(guest.await()).getString("userId");
        // Appending 1 gives a second unregistered number to bind to the guest. Binding must keep
        // the guest's userId and make phone the last login type.
        String other = phone + "1";
        Interface.GetPhoneBindVerify("{\"phoneId\":\"" + other + "\",\"userId\":\"" + guestId + "\"}", "bindCode");
        assertTrue(Engine.answer("bindCode").startsWith("ok:"));
        Interface.BindAndLoginWithPhone("{\"phoneId\":\"" + other + "\",\"code\":\"" + AccountService.phoneCodes.get(other) + "\"}", "bind");
        assertEquals(guestId, user(Engine.answer("bind")).getString("userId"));
        Interface.GetLoginLastType("", "last");
        assertTrue(Engine.answer("last").contains("\"loginType\":\"phone\""));
    }

    @Test
    public void snsAccountsAreReadBoundAndLoggedIn() throws Exception {
        Engine.start(true);
        Engine.Answer guest = new Engine.Answer();
        Interface.LoginAsGuest(guest);
        String guestId = user(guest.await()).getString("userId");
        // Binding hwGoogle to the guest lets CheckIdentity, GetSnsInfo and LoginBySns all resolve
        // back to that guest.
        Interface.BindAccount("{\"typeChannelName\":\"hwGoogle\",\"uId\":\"" + guestId + "\"}", "bind");
        assertTrue(Engine.answer("bind").startsWith("ok:"));
        Interface.CheckIdentity("hwGoogle", "identity");
        assertTrue(Engine.answer("identity").contains("\"userId\":\"" + guestId + "\""));
        Interface.GetSnsInfo("hwGoogle", "sns");
        String sns = Engine.answer("sns").substring(3);
        assertTrue(new JSONObject(sns).getString("snsId").startsWith("google:"));
        // The sns info answer, minus its prefix, is passed back unchanged as the login request.
        Interface.LoginBySns(sns, "login");
        assertEquals(guestId, user(Engine.answer("login")).getString("userId"));
        Interface.GetSnsInfo("noSuchChannel", "none");
        assertTrue(Engine.answer("none").startsWith("fail:"));
    }

    @Test
    public void aPlugInWithNoAccountAnswersAFailure() throws Exception {
        Engine.start(true);
        Interface.GetSnsInfo("yidunlogin", "sns");
        // The failure body carries code -1 and a message naming the plug-in.
        assertEquals("fail:{\"code\":-1,\"msg\":\"YidunLoginSDK has no channel account\"}", Engine.answer("sns"));
    }

    @Test
    public void serversPayAndExit() throws Exception {
        Engine.start(true);
        Interface.GetServer("", "servers");
        assertTrue(Engine.answer("servers").contains("\"name\":\"local\""));
        // Pointing the server URL at a missing path makes GetServer fail. The next line restores
        // the /sdk path, which the login below relies on.
        Interface.UpdateServer("http://127.0.0.1:" + GameServer.PORT + "/nowhere");
        Interface.GetServer("", "moved");
        assertTrue(Engine.answer("moved").startsWith("fail:"));
        Interface.UpdateServer("http://127.0.0.1:" + GameServer.PORT + "/sdk");

        Engine.Answer guest = new Engine.Answer();
        Interface.LoginAsGuest(guest);
        user(guest.await());
        Interface.GetPayTypes("{\"prodId\":\"coin_500\",\"prodCount\":\"1\"}", "types");
        // weixin is offered as a pay type yet has no pay channel, so paying with it fails.
        assertTrue(Engine.answer("types").contains("{\"paytype\":\"weixin\"}"));
        Interface.Pay("{\"prodId\":\"coin_500\",\"prodCount\":\"1\",\"paytype\":\"weixin\"}", "pay");
        assertTrue(Engine.answer("pay").contains("no pay channel for weixin"));
        Interface.Pay("{\"prodId\":\"coin_100\",\"prodCount\":\"1\",\"paytype\":\"googleiab.v3\"}", "google");
        // The body after "fail:" is JSON. Its platformOrderId looks up the order in
        // PayService.orders, and that order must be marked cancelled.
        JSONObject unpaid = new JSONObject(Engine.answer("google").substring("fail:".length()));
        assertTrue(unpaid.toString(), unpaid.getString("msg").contains("Billing service unavailable"));
        assertEquals("cancelled", PayService.orders.get(unpaid.getString("platformOrderId")).getString("status"));
        Interface.ExitGame("", "exit");
        assertEquals("ok:0", Engine.answer("exit"));
    }

    @Test
    public void thirdExtendAndNicaiEncode() throws Exception {
        Engine.start(true);
        Interface.thirdExtend("{\"action\":\"noSuchAction\"}", "extend");
        assertTrue(Engine.answer("extend").contains("no extension for noSuchAction"));
        Engine.Answer products = new Engine.Answer();
        Interface.ThirdExtendWithCallback("ACTION_GET_SKU_DETAILS_LIST", "", products);
        // The SKU details request is expected to fail here.
        assertTrue(products.await().startsWith("fail:"));
        Interface.NicaiEncode("secret data", "encode");
        // The encoded answer, minus "ok:", must decode back to the input through
        // AlriTraUtil.desDecodeString.
        assertEquals("secret data", AlriTraUtil.desDecodeString(Engine.answer("encode").substring(3)));
    }

    @Test
    public void thirdExtendWithCallbackSharesTheLinkOnFacebook() throws Exception {
        Engine.start(true);
        Interface.ThirdExtendWithCallback("hwFacebook", "https://example.com/idle", "share");
        assertTrue(Engine.answer("share").startsWith("ok:"));
    }

    @Test
    public void oneClickLoginLinksToThePrivacyPage() throws Exception {
        Engine.start(true);
        Interface.SetYidunUIPrivacyURLString("https://example.com/privacy");
        // System.out is swapped for a buffer so the printed privacy line can be checked. The
        // finally block restores it even if the login assertion throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Interface.LoginByType("yidunlogin", "login");
            user(Engine.answer("login"));
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("Privacy Policy: https://example.com/privacy"));
    }
}
