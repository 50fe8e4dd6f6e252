/*
 * Checks the Interface bridge as a Unity or Cocos game calls it; each test first calls
 * Engine.start, which rebuilds the aggregate API, the application and the activity, with or
 * without consent already given. Answers are read either from the scripts sent to the Cocos
 * bridge, by callback key, through Engine.answer, or from an Engine.Answer passed as the callback.
 * The stored configuration lives in the "aggregate_data" shared preferences, which stored opens.
 */
package com.raldarel.aggregate.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.PelnoVia.Interface;
import com.alritra.gamesdk.api.SDKWrapper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AggregateAPIImplTest {

    /**
     * Opens the preferences Interface stores its SDK info in, so tests can read or edit them
     * directly.
     */
    private static SharedPreferences stored(Application app) {
        return app.getSharedPreferences("aggregate_data", Context.MODE_PRIVATE);
    }

    @Test
    public void sdkInfoIsStoredOnlyWhenValidAndStartsTheSdkOnce() throws Exception {
        Application app = Engine.start(false);
        Interface.SetSDKInfo("{\"appId\":\"1002\",\"clientId\":\"c2\",\"clientIdInt\":1002,\"spaceName\":\"s2\"}");
        Interface.SetSDKInfo("{\"clientId\":\"\",\"spaceName\":\"rejected\"}");
        Interface.SetSDKInfo("not json");
        // Only the first info is stored: the second has an empty clientId and the third is not
        // JSON, so spaceName stays "s2".
        assertEquals("s2", stored(app).getString("spaceName", null));
        assertEquals(1002, stored(app).getInt("clientIdInt", 0));
        Interface.InitRaldaRelSdk();
        Interface.SetSDKInfo("{\"appId\":\"1003\",\"clientId\":\"c3\"}");
        Interface.InitRaldaRelSdk();
        // The second InitRaldaRelSdk does not start the SDK again, so the app id stays 1002
        // despite the newer info.
        assertEquals(1002, SDKWrapper.getInstance().getAppId());
    }

    @Test
    public void storedConfigIsRewrittenOnlyOnANewClientIdInt() throws Exception {
        Application app = Engine.start(true);
        // With consent given, the stored config holds the clientIdInt 2001 that the id test also
        // reads back.
        assertEquals(2001, stored(app).getInt("clientIdInt", 0));
        stored(app).edit().putString("spaceName", "kept").commit();
        Engine.start(false);
        // The clientIdInt is unchanged on restart, so the edited spaceName is kept.
        assertEquals("kept", stored(app).getString("spaceName", null));
        stored(app).edit().putInt("clientIdInt", 7).commit();
        Engine.start(false);
        // After clientIdInt was changed to 7, the restart finds it differs and rewrites the
        // config, bringing back spaceName "idle".
        assertEquals("idle", stored(app).getString("spaceName", null));
    }

    @Test
    public void agreePrivacyReleasesTheHeldInitialisation() throws Exception {
        Engine.start(false);
        Interface.InitRaldaRelSdk();
        Interface.SurveyInit();
        Interface.GetSurveyInfo("", "before");
        // Without consent the initialisation is held, so the survey call fails with "survey not
        // initialised".
        assertEquals("fail:survey not initialised", Engine.answer("before"));
        Interface.AgreePrivacy("");
        Interface.GetSurveyInfo("", "after");
        // After AgreePrivacy the held initialisation has run, and the same call fails instead with
        // a JSON error whose code is 1.
        assertTrue(Engine.answer("after").startsWith("fail:{\"code\":1"));
    }

    @Test
    public void adsShowAfterConsentGivenInTheSameRun() throws Exception {
        Engine.start(false);
        Interface.AgreePrivacy("");
        Interface.LoadAd("{\"type\":\"REWARDED\",\"unitId\":\"u1\"}", "load");
        // Consent given in this run is enough for ads to load and show, with no restart.
        assertEquals("ok:u1", Engine.answer("load"));
        Interface.ShowAd("{\"type\":\"REWARDED\"}", "show");
        assertEquals("ok:{\"type\":\"reward\",\"amount\":1}", Engine.answer("show"));
    }

    @Test
    public void idsComeFromTheConfig() throws Exception {
        Engine.start(true);
        Interface.GetAppId("", "app");
        Interface.GetGameId("", "game");
        Interface.GetCloudId("", "cloud");
        Interface.GetClientIdString("", "client");
        Interface.GetClientIdInt("", "clientInt");
        assertEquals("ok:1001", Engine.answer("app"));
        assertEquals("ok:3001", Engine.answer("game"));
        assertEquals("ok:1", Engine.answer("cloud"));
        assertEquals("ok:2001", Engine.answer("client"));
        assertEquals("ok:2001", Engine.answer("clientInt"));
        Engine.Answer answer = new Engine.Answer();
        // Passed an IUnityCallBack, the same call answers through it instead of through a script.
        Interface.GetClientIdInt("", answer);
        assertEquals("ok:2001", answer.await());
    }

    @Test
    public void unityMessagesReachTheRegisteredFunctions() throws Exception {
        Engine.start(true);
        // Messages from here on go to UnityPlayer; unityBuild(false) at the end returns them to
        // the Cocos route for later tests.
        Engine.unityBuild(true);
        UnityPlayer.messages.clear();
        Interface.UnityRegCallBack("{\"ListenerName\":\"login\",\"FunctionName\":\"OnLogin\"}");
        Interface.SendMessageWithEvent("login", "hello");
        // This error comes before the Init module request and is dropped; afterwards errors and
        // logs go to CallBackObject's Error_CB and Log_CB.
        Interface.SendError("before");
        Interface.UnityRequestFunction("{\"ModuleName\":\"Init\"}");
        Interface.SendError("oops");
        Interface.SendLog("note");
        // A listener name never registered produces a message naming the missing type.
        Interface.SendMessageWithEvent("unknown", "lost");
        Engine.unityBuild(false);
        assertEquals("CallBackObject.OnLogin(hello)", UnityPlayer.messages.get(0));
        assertTrue(UnityPlayer.messages.contains("CallBackObject.Error_CB(oops)"));
        assertTrue(UnityPlayer.messages.contains("CallBackObject.Log_CB(note)"));
        assertFalse(UnityPlayer.messages.toString().contains("before"));
        assertTrue(UnityPlayer.messages.toString().contains("not find callback function type: unknown"));
    }

    @Test
    public void unityRequestFunctionsAnswerKnownUnknownAndMalformedRequests() throws Exception {
        Engine.start(true);
        // Unknown modules answer 0, "" or false and RealName answers 0 or "0"; malformed JSON
        // answers "0" as a string and false as a bool.
        assertEquals(0, Interface.UnityRequestFunctionInt("{\"ModuleName\":\"RealName\"}"));
        assertEquals(0, Interface.UnityRequestFunctionInt("{\"ModuleName\":\"Other\"}"));
        assertEquals("", Interface.UnityRequestFunctionString("{\"ModuleName\":\"Other\"}"));
        assertEquals("0", Interface.UnityRequestFunctionString("{\"ModuleName\":\"RealName\"}"));
        assertEquals("0", Interface.UnityRequestFunctionString("{"));
        assertFalse(Interface.UnityRequestFunctionBool("{\"ModuleName\":\"Other\"}"));
        assertFalse(Interface.UnityRequestFunctionBool("{"));
    }

    @Test
    public void adsLoadAndShowWithTheirReward() throws Exception {
        Engine.start(true);
        Interface.InitAd("", "init");
        assertEquals("ok:init", Engine.answer("init"));
        Interface.LoadAd("{\"type\":\"REWARDED\",\"unitId\":\"u1\"}", "load");
        assertEquals("ok:u1", Engine.answer("load"));
        Interface.SetAdFullScreenCallback("{\"type\":\"REWARDED\"}", "screen");
        // Showing uses up the rewarded ad: the full-screen callback reports dismissed, and a
        // second show fails until another load.
        Interface.ShowAd("{\"type\":\"REWARDED\"}", "show");
        assertEquals("ok:{\"type\":\"reward\",\"amount\":1}", Engine.answer("show"));
        assertEquals("ok:dismissed", Engine.answer("screen"));
        Interface.ShowAd("{\"type\":\"REWARDED\"}", "again");
        assertEquals("fail:no REWARDED ad loaded", Engine.answer("again"));
    }

    @Test
    public void malformedAdRequestsNeverCallBack() throws Exception {
        Engine.start(true);
        // Malformed JSON, the BANNER type, a JSON array and an empty string all return without any
        // callback, so neither the Answer nor the scripts get a value.
        Interface.LoadAd("{", "load");
        Interface.LoadAd("{\"type\":\"BANNER\",\"unitId\":\"u1\"}", "type");
        Interface.SetAdFullScreenCallback("[]", "screen");
        Engine.Answer answer = new Engine.Answer();
        Interface.ShowAd("{", answer);
        Interface.ShowAd("", "show");
        Engine.idle();
        assertNull(answer.value);
        assertEquals("[]", com.cocos.lib.CocosJavascriptJavaBridge.scripts.toString());
    }

    @Test
    public void clipboardToastAndActivityResult() throws Exception {
        Engine.start(true);
        Interface.CopyToClipboard("copied text");
        Interface.CopyFromClipboard("", "paste");
        assertEquals("ok:copied text", Engine.answer("paste"));

        Interface.showToast("a toast");
        Engine.idle();
        assertEquals("a toast", ShadowToast.getTextOfLatestToast());

        Engine.Answer result = new Engine.Answer();
        // Only the registered request code 7 reaches the callback, and code 8 is ignored;
        // RESULT_OK is -1, which gives "ok:-1 v".
        Interface.SetActivityCallBack(7, (resultCode, data) -> result.onSuccess(resultCode + " " + data.getStringExtra("k")));
        Interface.onActivityResult(Engine.activity, 8, Activity.RESULT_OK, new Intent());
        assertNull(result.value);
        Interface.onActivityResult(Engine.activity, 7, Activity.RESULT_OK, new Intent().putExtra("k", "v"));
        assertEquals("ok:-1 v", result.value);
    }

    @Test
    public void openAppsStoreOpensTheStorePage() throws Exception {
        Engine.start(true);
        Interface.OpenAppsStore("com.example.game", "open");
        // Opens the Play Store details page for the package, and an empty package name fails with
        // a message.
        assertEquals("ok:open play store", Engine.answer("open"));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game",
                shadowOf(Engine.activity).getNextStartedActivity().getData().toString());
        Engine.Answer empty = new Engine.Answer();
        Interface.OpenAppsStore("", empty);
        assertEquals("fail:packageName is empty!", empty.await());
    }

    @Test
    public void deviceInfoDescribesTheDevice() throws Exception {
        Engine.start(true);
        Interface.GetDeviceInfo("", "info");
        // substring(3) cuts the "ok:" prefix before parsing.
        JSONObject info = new JSONObject(Engine.answer("info").substring(3));
        assertEquals("com.cyrotro.idle", info.getString("bundle_id"));
        assertEquals("3.2.6", info.getString("app_version"));
        // Free RAM never exceeds total RAM.
        assertTrue(info.getLong("total_ram") >= info.getLong("free_ram"));
        assertTrue(info.has("total_disk"));
    }
}
