/*
 * Declares the analytics calls offered to callers: privacy consent, common parameters, a
 * main-process check, stopping and resuming the task thread, the cache size cap, clearing stored
 * events, the user id, and three ways to track.
 */
package com.calrivik.log.logapi;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.calrivik.log.ebarton.ProfileType;

/**
 * GA_SDK对外接口
 */
public interface IGASDK {

	void userAgreePrivacy();

	void addCommonParameter(String key, String value);

	boolean isMainProcess();

	void stopTrackTaskThread();

	void resumeTrackTaskThread();

	long getMaxCacheSize();

	void setMaxCacheLogItems(long maxCacheSize);

	void deleteAll();

	void setUserId(String userID);

	void track(String eventKey, ParamsBuilder params);

	void track(EventType type, String eventKey, ParamsBuilder params);

	void profileTrack(ProfileType type, ParamsBuilder params);
}
