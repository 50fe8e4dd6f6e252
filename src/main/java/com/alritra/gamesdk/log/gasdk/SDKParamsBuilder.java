package com.alritra.gamesdk.log.gasdk;

import com.calrivik.log.builder.ParamsBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Event parameters of the SDK's own events: each builder starts with the SDK's common parameters.
 */
public class SDKParamsBuilder extends ParamsBuilder {

    /**
     * Concurrent, so parameters can be added from any thread while builders copy them.
     */
    private static final Map<String, String> sCommonParams = new ConcurrentHashMap<>();

    public static ParamsBuilder newInstance() {
        ParamsBuilder builder = new SDKParamsBuilder();
        // Copied when the builder is made, so parameters added later do not reach builders that
        // already exist.
        for (Map.Entry<String, String> entry : sCommonParams.entrySet()) {
            builder.append(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    /**
     * Adds a parameter to every later SDK event, for the life of the process.
     */
    public static void addGACommonParams(String key, String value) {
        // A later value for the same key replaces the earlier one. A null key or value throws,
        // because ConcurrentHashMap allows neither.
        sCommonParams.put(key, value);
    }
}
