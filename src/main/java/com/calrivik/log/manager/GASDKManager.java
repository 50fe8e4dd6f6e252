/*
 * A process-wide singleton. It holds SDK instances keyed by project id in a concurrent map, which
 * getGasdkContainer hands out live for callers to read and fill. It also holds the last context
 * set, a volatile field that stays null until setContext and that BaseUrl uses to look up report
 * addresses.
 */
package com.calrivik.log.manager;

import android.content.Context;

import com.calrivik.log.GASDKAPI;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按project_id缓存SDK实例 并保存最近一次的上下文
 */
public class GASDKManager {

	private static final GASDKManager sInstance = new GASDKManager();

	private final Map<String, GASDKAPI> gasdkContainer = new ConcurrentHashMap<>();
	private volatile Context context;

	public static GASDKManager getInstance() {
		return sInstance;
	}

	public Map<String, GASDKAPI> getGasdkContainer() {
		return gasdkContainer;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
