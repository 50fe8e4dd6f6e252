/*
 * Process checks: getMainProcessName reads the application's declared process name, and
 * isMainProcess compares it with the name the system lists for the current pid.
 */
package com.calrivik.log.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class NetworkUtil {

	/**
	 * 是否是主进程 没有上下文时为false
	 */
	public static boolean isMainProcess(Context context, String mainProcessName) {
		if (context == null || mainProcessName == null) {
			return false;
		}
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// If the current pid does not appear in the list the system returns, the result is false.
		for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
			if (info.pid == Process.myPid()) {
				return mainProcessName.equals(info.processName);
			}
		}
		return false;
	}

	public static String getMainProcessName(Context context) {
		return context == null ? null : context.getApplicationInfo().processName;
	}
}
