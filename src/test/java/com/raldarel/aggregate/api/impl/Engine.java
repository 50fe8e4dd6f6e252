package com.raldarel.aggregate.api.impl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.os.Looper;

import com.PelnoVia.IUnityCallBack;
import com.PelnoVia.Interface;
import com.PelnoVia.cocos.CocosHelper;
import com.calrivik.log.GASDKFactory;
import com.cocos.game.AppActivity;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cyrotro.idle.host.GameServer;
import com.raldarel.aggregate.api.AggregateAPI;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: starts the app's side of Interface as a fresh process would (new AggregateAPI,
 * Application and activity), and reads what reaches the engine.
 */
final class Engine {

    /**
     * The activity from the latest start, which tests use for results and started intents.
     */
    static Activity activity;

    /** A fresh start up to a resumed activity; with consent, as given on an earlier run. */
    static Application start(boolean consent) throws Exception {
        GameServer.start();
        CocosJavascriptJavaBridge.scripts.clear();
        // As in a new process: a new aggregate API, and no analytics SDK of an earlier one.
        Field api = Interface.class.getDeclaredField("aggregateAPI");
        api.setAccessible(true);
        api.set(null, AggregateAPI.Factory.create());
        // Clearing the instances makes this start create its analytics SDK anew.
        GASDKFactory.instanceMap.clear();
        Application app = RuntimeEnvironment.getApplication();
        Interface.onApplicationCreate(app);
        if (consent) {
            Interface.AgreePrivacy("");
        }
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        return app;
    }

    /** A Unity build: one whose resources have no "cocosSupport", so messages go to Unity. */
    static void unityBuild(boolean unity) {
        Application app = RuntimeEnvironment.getApplication();
        // A context whose package name is "android" has no "cocosSupport" resource.
        CocosHelper.checkForJs(!unity ? app : new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "android";
            }
        });
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the condition came true within 10 s, the main looper running meanwhile. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The main looper is idled on each pass so that posted callbacks can run. At most 200 × 50
        // ms, which is 10 s.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** How the engine's JS callback of that key ended, "ok:<value>" or "fail:<value>"; waits up to 10 s. */
    static String answer(String key) throws InterruptedException {
        // A callback script contains fn('key', 'value'). For example, callBackCallSuccess('load',
        // 'u1') gives "ok:u1".
        String marker = "('" + key + "', '";
        await(() -> CocosJavascriptJavaBridge.scripts.stream().anyMatch(script -> script.contains(marker)));
        // Scripts are not removed, so a key used twice in one test always reads its first answer.
        for (String script : CocosJavascriptJavaBridge.scripts) {
            if (script.contains(marker)) {
                String value = script.substring(script.indexOf(marker) + marker.length(), script.lastIndexOf("')"));
                return (script.contains("callBackCallSuccess") ? "ok:" : "fail:") + value;
            }
        }
        // Returns null when no callback with that key arrived within 10 s.
        return null;
    }

    /** An IUnityCallBack that keeps its answer as "ok:<value>" or "fail:<value>". */
    static class Answer implements IUnityCallBack {
        volatile String value;

        @Override
        public void onSuccess(String jsonInfo) {
            value = "ok:" + jsonInfo;
        }

        @Override
        public void onError(String jsonInfo) {
            value = "fail:" + jsonInfo;
        }

        String await() throws InterruptedException {
            Engine.await(() -> value != null);
            return value;
        }
    }
}
