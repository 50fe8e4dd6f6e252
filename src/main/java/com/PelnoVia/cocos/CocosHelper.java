/*
 * Relays native callback results to a Cocos JavaScript layer. checkForJs reads an app string
 * resource named cocosSupport and sets the shared isForJs flag. JsCallbackAdapter forwards
 * IUnityCallBack results to successForJs or failForJs, but only while that flag is true. callJs
 * finds the engine classes by reflection, so this class compiles without them, and evaluates a
 * window.JsbNativeCall success or failure call on the game thread. checkForJs has to run before
 * any adapter fires; until then every callback is dropped.
 */
package com.PelnoVia.cocos;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.PelnoVia.IUnityCallBack;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CocosHelper {
    private static final String TAG = "CocosHelper";
    /**
     * Read once when the class loads, so changing the log level later has no effect in the same
     * process.
     */
    private static final boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);
    private static boolean isForJs = false;

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static boolean isForJs() {
        return isForJs;
    }

    public static void checkForJs(Context context) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the resource does not exist, which keeps the flag false.
        // Only the exact lowercase value "true" enables it.
        int id = res.getIdentifier("cocosSupport", "string", context.getPackageName());
        if (id != 0) {
            isForJs = "true".equals(res.getString(id));
        } else {
            isForJs = false;
        }
    }

    /**
     * Lookup failures are printed and swallowed, so the callback is simply not delivered. The
     * lookup runs on the caller's thread; escaping and evaluation run later on the game thread.
     */
    private static void callJs(String cbIndex, String retValue, boolean isSucc) {
        try {
            Class cocosHelper = Class.forName("com.cocos.lib.CocosHelper");
            Method runOnGameThread = cocosHelper.getMethod("runOnGameThread", Runnable.class);
            Class CocosJavascriptJavaBridge = Class.forName("com.cocos.lib.CocosJavascriptJavaBridge");
            Method method_evalString = CocosJavascriptJavaBridge.getMethod("evalString", String.class);
            runOnGameThread.invoke(null, (Runnable)() -> {
                // escape for a single-quoted JS string literal
                String newRetValue = retValue.replace("\\", "\\\\").replace("'", "\\'");
                String format = isSucc
                        ? "window.JsbNativeCall.callBackCallSuccess('%s', '%s')"
                        : "window.JsbNativeCall.callBackCallFailure('%s', '%s')";
                // Backslashes are doubled before quotes are escaped, so the added escape
                // backslashes are not doubled again. Example: cbIndex 7 and retValue a'b\c give
                // callBackCallSuccess('7', 'a\'b\\c').
                String jsCallStr = String.format(format, cbIndex, newRetValue);
                try {
                    log("=======callJs===========");
                    log(jsCallStr);
                    method_evalString.invoke(null, jsCallStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (ClassNotFoundException |
                NoSuchMethodException |
                IllegalAccessException |
                InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static void successForJs(String cbIdx, String outMsg) {
        callJs(cbIdx, outMsg, true);
    }

    public static void failForJs(String cbIdx, String outMsg) {
        callJs(cbIdx, outMsg, false);
    }

    public static class JsCallbackAdapter implements IUnityCallBack {
        private final String callbackId;

        public JsCallbackAdapter(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public void onSuccess(String jsonInfo) {
            if (isForJs) {
                successForJs(callbackId, jsonInfo);
            }
        }

        @Override
        public void onError(String jsonInfo) {
            if (isForJs) {
                failForJs(callbackId, jsonInfo);
            }
        }
    }
}
