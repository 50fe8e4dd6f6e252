package com.raldarel.aggregate.api.impl;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.raldarel.aggregate.api.DataCallBack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The aggregate API's stored config and flags, kept across process starts. A callback added with
 * AddListen is told when its key changes, while the listener is registered (RegListener).
 */
public class DataPreferences {
    private final SharedPreferences preferences;
    private final Map<String, DataCallBack> listens = new HashMap<>();
    // Held here: SharedPreferences keeps its listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener listener = (sp, key) -> {
        // Keys with no callback are ignored.
        DataCallBack callBack = listens.get(key);
        if (callBack != null) {
            callBack.Callback(key);
        }
    };

    public DataPreferences(Application application) {
        preferences = application.getSharedPreferences("aggregate_data", Context.MODE_PRIVATE);
    }

    public boolean GetBooleanVal(String key) {
        // A missing key reads as false, and GetIntVal's as 0; a key stored with another type
        // throws ClassCastException.
        return preferences.getBoolean(key, false);
    }

    public int GetIntVal(String key) {
        return preferences.getInt(key, 0);
    }

    public void SetBooleanVal(String key, boolean value) {
        // apply writes to disk later; reads in this process see the value at once.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void SetIntVal(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void SetStringVal(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * One callback per key: a later one replaces it.
     */
    public void AddListen(String key, DataCallBack callBack) {
        listens.put(key, callBack);
    }

    /**
     * Callbacks fire only between RegListener and UnRegListener; AddListen alone is not enough.
     */
    public void RegListener() {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void UnRegListener() {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Stores every key of the object: booleans and ints as such, anything else as its text.
     */
    public void AddVals(JSONObject vals) {
        // One editor for all keys, so every value lands in a single apply.
        SharedPreferences.Editor editor = preferences.edit();
        Iterator<String> keys = vals.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = vals.opt(key);
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else {
                // Doubles, longs, nested objects and arrays become text, e.g. 3000000000 is stored
                // as "3000000000", and GetIntVal on that key then throws.
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.apply();
    }
}
