/*
 * Tries to load a native library and records whether it loaded; DeviceInfo reads the flag to
 * explain why it reports no OAID.
 */
package com.alritra.component.oaid;

import android.app.Application;
import android.util.Log;

/**
 * 加载OAID 1.1.0库的动态库 库不存在时不提供OAID
 */
public class OaidHelperProxy1_1_0 {

	private static final String LIBRARY = "msaoaidsec";
	/**
	 * Volatile so that a load done on one thread is visible to isLoaded on another.
	 */
	private static volatile boolean sLoaded = false;

	public static void loadLibrary(Application app) {
		try {
			System.loadLibrary(LIBRARY);
			sLoaded = true;
		} catch (Throwable e) {
			Log.i("OaidHelper", "no " + LIBRARY + " library: " + e);
		}
	}

	public static boolean isLoaded() {
		return sLoaded;
	}
}
