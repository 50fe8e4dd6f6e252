package com.cyrotro.idle.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.cocos.game.AppActivity;
import com.cocos.lib.CocosJavascriptJavaBridge;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;

/**
 * The start command (README): the app under Robolectric, with GameApplication from the manifest and
 * AppActivity, beside the stand-in game server. Standing in for the engine's script runtime, it
 * reads one bridge call a line from standard input, a JSON array [class, method, args...], and
 * invokes that public static method as the engine's reflection bridge does; what reaches the engine
 * is printed by the Cocos stand-in ("[cocos] ..."), what reaches the device as "[device] ...", and
 * AppsFlyer's prepared events and errors as "[appsflyer] ...".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static String sClipboard;
    private static int sLogs;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        GameServer.start();
        // AppsFlyer's log shows the events it prepares and why their sending fails.
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        settle(activity);
        System.out.println("[start] ready: one call a line, e.g. [\"com.cocos.game.BridgeJS\",\"loginHwGuest\"]");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !activity.isFinishing() && (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("[start] > " + line.trim());
            try {
                Object returned = call(new JSONArray(line));
                if (returned != null) {
                    System.out.println("[start] returned " + returned);
                }
            } catch (Exception e) {
                System.out.println("[start] failed: " + (e.getCause() != null ? e.getCause() : e));
            }
            settle(activity);
        }
        if (activity.isFinishing()) {
            System.out.println("[start] the activity finished");
        }
    }

    /** The public static method of that name whose parameters the arguments fit. */
    private static Object call(JSONArray call) throws Exception {
        int count = call.length() - 2;
        // Unlike the engine's jsb.reflection.callStaticMethod, which names the class with slashes
        // and picks the method by a JNI signature, this takes a dotted class name and the first
        // public static method whose name, argument count and parameter types fit.
        for (Method method : Class.forName(call.getString(0)).getMethods()) {
            if (!method.getName().equals(call.getString(1)) || method.getParameterCount() != count
                    || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Object[] args = new Object[count];
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < count && args != null; i++) {
                // The engine's bridge passes int, float, boolean and String; here float parameters
                // never fit, while long ones do.
                if (types[i] == int.class) {
                    args[i] = call.getInt(i + 2);
                } else if (types[i] == long.class) {
                    args[i] = call.getLong(i + 2);
                } else if (types[i] == boolean.class) {
                    args[i] = call.getBoolean(i + 2);
                } else if (types[i] == String.class) {
                    args[i] = call.getString(i + 2);
                } else {
                    args = null;
                }
            }
            if (args != null) {
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(call.getString(0) + "." + call.getString(1) + " with " + count + " arguments");
    }

    /**
     * Runs the main looper, its clock keeping pace with real time so that delayed work comes due,
     * until nothing has reached the engine or the device for 1.5 s.
     */
    private static void settle(AppActivity activity) throws InterruptedException {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        int scripts = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 1500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (shadowOf(vibrator).isVibrating()) {
                System.out.println("[device] vibrating for " + shadowOf(vibrator).getMilliseconds() + " ms");
                vibrator.cancel();
            }
            CharSequence copied = clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : null;
            if (copied != null && !copied.toString().equals(sClipboard)) {
                sClipboard = copied.toString();
                System.out.println("[device] clipboard: " + sClipboard);
            }
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (; sLogs < logs.size(); sLogs++) {
                ShadowLog.LogItem item = logs.get(sLogs);
                if (item.tag.startsWith("AppsFlyer") && (item.msg.contains("sendTrackingWithEvent") || item.type == Log.ERROR)) {
                    System.out.println("[appsflyer] " + item.msg.trim());
                }
            }
            if (CocosJavascriptJavaBridge.scripts.size() != scripts) {
                scripts = CocosJavascriptJavaBridge.scripts.size();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }
}
