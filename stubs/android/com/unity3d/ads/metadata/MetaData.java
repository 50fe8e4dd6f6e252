package com.unity3d.ads.metadata;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for Unity Ads' metadata: there is no Unity Ads network here, so a commit only prints
 * the values set.
 */
public class MetaData {

    private final JSONObject values = new JSONObject();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        try {
            values.put(key, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void commit() {
        System.out.println("[unity-ads] metadata " + values);
    }
}
