/*
 * Each test starts the server, the SDK's application setup and a fresh activity, then drives a
 * channel through the SDK's public calls. bindToGuest ties a channel account to a new guest, so a
 * test can log out and sign in through the channel to reach the same user. The last test points
 * the SDK at an unreachable server to force a failed Facebook login, then checks which activity
 * results reach its callback.
 */
package com.alritra.gamesdk.api;

import static com.alritra.gamesdk.api.SDKAPITest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alritra.gamesdk.api.SDKAPITest.Answer;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.cyrotro.idle.host.GameServer;
import com.facebook.AccessToken;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

/**
 * The sign-in channels hwFacebook, hwGoogle and yidunlogin, through SDKAPI as the app calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInChannelsTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        SDKAPI.getIns().onApplicationCreate(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKAPI.getIns().onActivityCreate(activity);
    }

    /** Logs in as a guest and binds the channel's account to it; answers the guest's login. */
    private static Answer bindToGuest(String channel, String snsPrefix) throws Exception {
        Answer guest = new Answer();
        SDKAPI.getIns().loginByType("hwGuest", guest);
        String userId = userId(guest.await());
        // A one-slot array lets the lambda hand out the channel's SnsInfo; the answer is recorded
        // only after the info is stored.
        SnsInfo[] sns = new SnsInfo[1];
        Answer got = new Answer();
        SDKAPI.getIns().getSnsInfo(channel, (code, info, msg) -> {
            sns[0] = info;
            got.callback(code, msg);
        });
        assertEquals(got.await().msg, 0, (int) got.code);
        // The channel's social id must start with its prefix, fb: for hwFacebook, and the id is
        // shown as the failure text.
        assertTrue(sns[0].snsId, sns[0].snsId.startsWith(snsPrefix));

        Answer check = new Answer();
        SDKAPI.getIns().checkSnsInfo(sns[0], check);
        assertFalse(new JSONObject(check.await().msg).getBoolean("bound"));
        Answer bind = new Answer();
        SDKAPI.getIns().bindBySnsId(sns[0], userId, bind);
        assertEquals(bind.await().msg, 0, (int) bind.code);
        check = new Answer();
        SDKAPI.getIns().checkSnsInfo(sns[0], check);
        assertEquals(userId, new JSONObject(check.await().msg).getString("userId"));
        // The guest's Answer is returned because logout later answers this login callback.
        return guest;
    }

    private static String userId(Answer login) throws Exception {
        return new JSONObject(login.msg).getJSONObject("result").getString("userId");
    }

    @Test
    public void boundFacebookAccountLogsInToTheGuest() throws Exception {
        Answer guest = bindToGuest("hwFacebook", "fb:");
        String userId = userId(guest);
        // Cleared so the await waits for logout's answer, 3, rather than the earlier login answer.
        guest.code = null;
        SDKAPI.getIns().logout(true);
        assertEquals(3, (int) guest.await().code);
        assertNull(AccessToken.getCurrentAccessToken());

        // Signing in through Facebook reaches the bound guest, both right after logout and a
        // second time.
        assertEquals(userId, login("hwFacebook").getString("userId"));
        // fb_login_ext_permission is "email": public_profile is asked for too
        assertEquals(Set.of("email", "public_profile"), AccessToken.getCurrentAccessToken().getPermissions());
        assertEquals(userId, login("hwFacebook").getString("userId"));
    }

    @Test
    public void oneClickLoginGivesThePhonesAccount() throws Exception {
        String userId = login("yidunlogin").getString("userId");
        assertEquals(userId, login("yidunlogin").getString("userId"));
    }

    @Test
    public void facebookShareReportsSuccessOrBadContent() throws Exception {
        Answer shared = new Answer();
        // A method reference adapts Answer to the extend callback; a full URL answers 0 and a bare
        // word answers 1001.
        SDKAPI.getIns().thirdExtend("{\"action\":\"hwFacebook\",\"contentUrl\":\"https://example.com/idle\"}", shared::callback);
        assertEquals(0, (int) shared.await().code);
        Answer bad = new Answer();
        SDKAPI.getIns().thirdExtend("{\"action\":\"hwFacebook\",\"contentUrl\":\"idle\"}", bad::callback);
        assertEquals(1001, (int) bad.await().code);
    }

    @Test
    public void failedFacebookLoginLogsOutAndOnlyFacebookResultsReachIt() throws Exception {
        SDKWrapper wrapper = SDKWrapper.getInstance();
        // Re-initialises the SDK with the same app and client ids but an unreachable server path,
        // so the login fails and, as asserted, leaves no Facebook access token.
        SDKAPI.getIns().initSDK(activity, wrapper.getAppId(), wrapper.getClientId(), wrapper.getServerUrl() + "/unreachable");
        Answer login = new Answer();
        SDKAPI.getIns().loginByType("hwFacebook", login);
        assertNotEquals(0, (int) login.await().code);
        assertNull(AccessToken.getCurrentAccessToken());

        login.code = null;
        // A request code that is not Facebook's does not reach the login callback, which stays
        // null after the looper idles.
        SDKAPI.getIns().onActivityResult(activity, 1, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(login.code);
        // Facebook's own login request code, cancelled, still reaches the earlier login callback,
        // answered with 2.
        SDKAPI.getIns().onActivityResult(activity, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                Activity.RESULT_CANCELED, null);
        assertEquals(2, (int) login.await().code);
    }
}
