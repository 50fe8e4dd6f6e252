/*
 * Collects device, app and network facts for the SDK through one process-wide instance that needs
 * init(Context) before any other call, because every query reads mContext. Plain facts come
 * synchronously from Build, the package manager and system services. getDeviceId works on a new
 * background thread and reports on the main thread: the device id, the advertising id and the OAID
 * state, in that order. The device id is ANDROID_ID unless that is empty or the shared value;
 * otherwise it is the UUID that getLocalUUID keeps in private preferences. mDeviceMetaValue
 * records which of the two sources was chosen.
 */
package com.alritra.component.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alritra.component.listener.UniqueIdListener;
import com.alritra.component.oaid.OaidHelperProxy1_1_0;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 设备信息 设备ID在后台线程查询 结果在主线程回调
 */
public class DeviceInfo {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null, but mContext stays
	 * null until init runs.
	 */
	private static final DeviceInfo sInstance = new DeviceInfo();
	private static final String SP_NAME = "component_device";
	private static final String GMS_PACKAGE = "com.google.android.gms";
	/** The ANDROID_ID that many old devices share. */
	private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

	private Context mContext;
	/**
	 * Volatile because it is written in the main-thread callback of getDeviceId and can be read
	 * from any thread; it stays empty until the first callback runs.
	 */
	private volatile String mDeviceMetaValue = "";

	public static DeviceInfo getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		// Keeps only the application context, so the long-lived instance does not hold on to the
		// Activity or Service that passes it in.
		mContext = context.getApplicationContext();
	}

	/**
	 * 本机生成的UUID 首次生成后保存
	 */
	public synchronized String getLocalUUID() {
		// Synchronized because getDeviceId calls this from its worker thread; without the lock,
		// two first calls could each create and store a different UUID.
		SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		String uuid = sp.getString("local_uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// apply writes to disk asynchronously, but the preferences object returns the new
			// value at once, so a second call gets the same UUID.
			sp.edit().putString("local_uuid", uuid).apply();
		}
		return uuid;
	}

	public String getPhoneModel() {
		return Build.MODEL;
	}

	public String getPhoneMaker() {
		return Build.MANUFACTURER;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	public long getVersionCode() {
		PackageInfo info = getPackageInfo(mContext.getPackageName());
		// Returns 0 when the package info cannot be read; the int versionCode widens to long.
		return info == null ? 0 : info.versionCode;
	}

	public String getVersionName() {
		PackageInfo info = getPackageInfo(mContext.getPackageName());
		return info == null ? "" : info.versionName;
	}

	/**
	 * Google Play服务的版本 未安装时为空
	 */
	public String getGooglePlayServiceVersion() {
		PackageInfo info = getPackageInfo(GMS_PACKAGE);
		return info == null ? "" : String.valueOf(info.versionName);
	}

	/**
	 * 设备ID的来源 "android_id"或"local_uuid" 查询完成前为空
	 */
	public String getDeviceMetaValue() {
		return mDeviceMetaValue;
	}

	public String getCarrier() {
		TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns an empty string when there is no telephony service; otherwise the operator name
		// as the system reports it.
		return manager == null ? "" : manager.getNetworkOperatorName();
	}

	public String getNetworkType() {
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// No active network, or one that is not connected, gives "none".
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Only TYPE_WIFI counts as "wifi"; every other connected type is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public void getDeviceId(UniqueIdListener listener) {
		// Bound to the main looper, so the worker thread's post runs the listener on the main
		// thread.
		Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			// For example, a null or "" ANDROID_ID, or one equal to BROKEN_ANDROID_ID, makes
			// useAndroidId false, and the local UUID is used.
			boolean useAndroidId = !TextUtils.isEmpty(androidId) && !BROKEN_ANDROID_ID.equals(androidId);
			String udid = useAndroidId ? androidId : getLocalUUID();
			// The advertising-id lookup calls Google Play services synchronously, which is why it
			// runs on the worker thread.
			String gaid = getAdvertisingId();
			main.post(() -> {
				// Set before the listener calls, so a listener that reads getDeviceMetaValue
				// inside onDeviceId already sees the source.
				mDeviceMetaValue = useAndroidId ? "android_id" : "local_uuid";
				listener.onDeviceId(udid);
				// gpAvailable is true only when an id was obtained; a null id is passed as "".
				listener.onGAID(gaid != null, gaid == null ? "" : gaid);
				// The OAID comes only from the library OaidHelperProxy1_1_0 loads; this build has none.
				listener.onOAIDAvailable(false, "", "", OaidHelperProxy1_1_0.isLoaded() ? "" : "oaid library not loaded");
			});
		}, "DeviceInfo-id").start();
	}

	/**
	 * Asks Google Play services for the advertising id; null where they are missing.
	 */
	private String getAdvertisingId() {
		// Skips the reflective call when the Google Play services package is not installed.
		if (getPackageInfo(GMS_PACKAGE) == null) {
			return null;
		}
		try {
			Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			// Reflection avoids a compile-time dependency on the Play services ads library; any
			// failure, such as a missing class or an exception thrown inside invoke, gives null.
			Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, mContext);
			Method getId = info.getClass().getMethod("getId");
			return (String) getId.invoke(info);
		} catch (Exception e) {
			return null;
		}
	}

	private PackageInfo getPackageInfo(String packageName) {
		try {
			return mContext.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
