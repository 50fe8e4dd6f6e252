/*
 * Copies the keys of one JSONObject into another in place; values are shared rather than copied,
 * so nested objects end up referenced by both.
 */
package com.calrivik.log.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class Utils {

	/**
	 * 把source的键值合并进target 同名键以source为准
	 */
	public static void mergeJSONObject(JSONObject source, JSONObject target) throws JSONException {
		Iterator<String> keys = source.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			target.put(key, source.get(key));
		}
	}
}
