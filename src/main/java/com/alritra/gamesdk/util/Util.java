package com.alritra.gamesdk.util;

import com.google.gson.Gson;

public class Util {

    private static final Gson GSON = new Gson();

    /**
     * Maps JSON to an object field by field, e.g. {"paytype":"weixin"} to a PayType.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // Gson gives null for a null or empty json, not an object.
        return GSON.fromJson(json, clazz);
    }
}
