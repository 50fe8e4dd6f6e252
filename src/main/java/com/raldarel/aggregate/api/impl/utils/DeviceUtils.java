/*
 * Gathers device, screen, app and storage details into one JSONObject for reporting. getInfo reads
 * the default display's metrics, the locale and Build fields, then the app's version name, RAM
 * totals from MemoryInfoUtil and disk totals from DiskInfoUtil.
 */
package com.raldarel.aggregate.api.impl.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {

    /**
     * Any JSONException from put is thrown to the caller instead of being caught.
     */
    public static JSONObject getInfo(Context context) throws JSONException {
        JSONObject deviceInfoJSONObject = new JSONObject();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // The pixel sizes come from the default display's current metrics.
        display.getMetrics(metrics);

        deviceInfoJSONObject.put("os", "Android");
        deviceInfoJSONObject.put("screen_height", metrics.heightPixels);
        deviceInfoJSONObject.put("screen_width", metrics.widthPixels);
        deviceInfoJSONObject.put("bundle_id", context.getPackageName());
        // Stores only the language code of the configuration locale, without the region.
        deviceInfoJSONObject.put("system_language", context.getResources().getConfiguration().locale.getLanguage());
        deviceInfoJSONObject.put("device_model", Build.MODEL);
        deviceInfoJSONObject.put("manufacturer", Build.MANUFACTURER);
        deviceInfoJSONObject.put("brand", Build.BRAND);
        deviceInfoJSONObject.put("product", Build.PRODUCT);
        deviceInfoJSONObject.put("os_version", Build.VERSION.RELEASE);

        // If the package lookup fails, app_version is left out, and every other key is still
        // filled and returned.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            deviceInfoJSONObject.put("app_version", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        deviceInfoJSONObject.put("total_ram", MemoryInfoUtil.getTotalRAM(context));
        deviceInfoJSONObject.put("free_ram", MemoryInfoUtil.getFreeRAM(context));

        deviceInfoJSONObject.put("total_disk", DiskInfoUtil.getTotalDiskSpace());
        deviceInfoJSONObject.put("free_disk", DiskInfoUtil.getFreeDiskSpace());

        return deviceInfoJSONObject;
    }
}
