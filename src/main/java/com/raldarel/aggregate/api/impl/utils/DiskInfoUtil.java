/*
 * Reads the total and available byte counts of the data directory's file system through StatFs,
 * building a new StatFs on every call.
 */
package com.raldarel.aggregate.api.impl.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * The data partition's space, in bytes.
 */
public class DiskInfoUtil {

    public static long getTotalDiskSpace() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getFreeDiskSpace() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }
}
