/*
 * Receives the three results of one DeviceInfo.getDeviceId call on the main thread: device id,
 * then advertising id, then OAID state.
 */
package com.alritra.component.listener;

/**
 * 设备ID查询结果 由DeviceInfo.getDeviceId在主线程回调
 */
public interface UniqueIdListener {

	void onDeviceId(String udid);

	void onGAID(boolean gpAvailable, String gaid);

	void onOAIDAvailable(boolean isSupportOAID, String oaid, String inputParas, String outputParas);
}
