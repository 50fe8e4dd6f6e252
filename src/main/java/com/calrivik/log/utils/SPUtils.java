/*
 * Typed reads and writes on one private SharedPreferences file, where T picks the value type.
 */
package com.calrivik.log.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存储参数
 */
public class SPUtils<T> {

	private static final String SP_NAME = "ga_sdk_sp";

	private final SharedPreferences sp;

	public SPUtils(Context context) {
		sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	@SuppressWarnings("unchecked")
	public T get(String key, T defValue) {
		// Reads from getAll, so a stored value of another type passes the unchecked cast and fails
		// only where the caller uses it as T.
		Object value = sp.getAll().get(key);
		return value == null ? defValue : (T) value;
	}

	public void put(String key, T value) {
		SharedPreferences.Editor editor = sp.edit();
		// Boolean, Integer and Long keep their types; anything else, including Float and null, is
		// stored via String.valueOf, so null becomes the text "null".
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}
		// apply writes to disk asynchronously, but get sees the new value at once.
		editor.apply();
	}
}
