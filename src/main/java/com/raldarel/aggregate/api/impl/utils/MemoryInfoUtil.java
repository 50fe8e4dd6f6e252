/*
 * Reports total and available RAM from the activity service's MemoryInfo, and each getter runs its
 * own query.
 */
package com.raldarel.aggregate.api.impl.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The device's RAM, in bytes.
 */
public class MemoryInfoUtil {

    /**
     * getMemoryInfo writes into the MemoryInfo passed to it instead of returning one, so a fresh
     * object is filled and returned on each call.
     */
    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static long getTotalRAM(Context context) {
        return memoryInfo(context).totalMem;
    }

    public static long getFreeRAM(Context context) {
        return memoryInfo(context).availMem;
    }
}
