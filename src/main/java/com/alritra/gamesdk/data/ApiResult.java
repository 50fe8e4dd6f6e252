/*
 * Reads the code of a game server answer; parse fills this object and returns it, so the call can
 * be chained after construction.
 */
package com.alritra.gamesdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game server answer: {"result":{"code":..,...}}. A missing code reads as -1.
 */
public class ApiResult {

    private int code = -1;

    public ApiResult parse(JSONObject json) {
        JSONObject result = json.optJSONObject("result");
        // Without a result object the code stays as it was, -1 on a fresh object.
        if (result != null) {
            code = result.optInt("code", -1);
        }
        return this;
    }

    public ApiResult parse(String json) throws JSONException {
        return parse(new JSONObject(json));
    }

    public int getCode() {
        return code;
    }
}
