/*
 * Writes info, error and debug messages to android.util.Log under one SDK tag; String.valueOf
 * turns a null message into the text "null" instead of failing.
 */
package com.alritra.gamesdk.util;

import android.util.Log;

public class SDKLog {

    private static final String TAG = "AlriTraSDK";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
