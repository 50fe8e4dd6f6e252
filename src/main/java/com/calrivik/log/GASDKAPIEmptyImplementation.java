/*
 * Overrides eight of GASDKAPI's calls with empty bodies, so tracking, profile updates, common
 * parameters, privacy consent and the task-thread controls become no-ops. Members not overridden
 * here keep whatever GASDKAPI does.
 */
package com.calrivik.log;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.calrivik.log.ebarton.ProfileType;

/**
 * 空实现 未创建的project_id返回此类 所有操作均不执行
 */
public class GASDKAPIEmptyImplementation extends GASDKAPI {

	@Override
	public void isSDK(boolean isSDK) {
	}

	@Override
	public void userAgreePrivacy() {
	}

	@Override
	public void addCommonParameter(String key, String value) {
	}

	@Override
	public void stopTrackTaskThread() {
	}

	@Override
	public void resumeTrackTaskThread() {
	}

	/**
	 * Both track overloads, and profileTrack, drop the event and its ParamsBuilder unread.
	 */
	@Override
	public void track(String eventKey, ParamsBuilder params) {
	}

	@Override
	public void track(EventType type, String eventKey, ParamsBuilder params) {
	}

	@Override
	public void profileTrack(ProfileType type, ParamsBuilder params) {
	}
}
