/*
 * Collects string event parameters into one JSONObject through chained append calls.
 */
package com.calrivik.log.builder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点参数构建
 */
public class ParamsBuilder {

	private final JSONObject params = new JSONObject();

	public static ParamsBuilder newInstance() {
		return new ParamsBuilder();
	}

	public ParamsBuilder append(String key, String value) {
		try {
			// A later append with the same key replaces the earlier value, and a null value
			// removes the key.
			params.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public JSONObject toJSONObject() {
		return params;
	}
}
