/*
 * Each constant names a string resource; getBaseUrl looks that name up in the package of the
 * context held by GASDKManager, so setContext must have been called first.
 */
package com.calrivik.log.ebarton;

import android.content.Context;

import com.calrivik.log.manager.GASDKManager;

/**
 * 日志上报地址 地址取自应用的同名字符串设置
 */
public enum BaseUrl {
	INTERNATIONAL("ga_base_url_international");

	private final String settingName;

	BaseUrl(String settingName) {
		this.settingName = settingName;
	}

	public String getBaseUrl() {
		Context context = GASDKManager.getInstance().getContext();
		int id = context.getResources().getIdentifier(settingName, "string", context.getPackageName());
		// An unknown resource name gives id 0, and getString(0) throws
		// Resources.NotFoundException.
		return context.getString(id);
	}
}
