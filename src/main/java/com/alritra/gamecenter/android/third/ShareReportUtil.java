/*
 * Sends share-step events to the analytics SDK, each with the share channel and the content URL.
 * Normal steps carry "sdk_event_type" "normal"; failures also carry the channel's error code and
 * message and are typed "abnormal". Both event kinds build their parameters with getParamsBuilder,
 * so every share event has the same two base fields.
 */
package com.alritra.gamecenter.android.third;

import com.alritra.gamesdk.event.data.FacebookShareData;
import com.alritra.gamesdk.log.gasdk.GASDKManager;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;

/**
 * Reports the steps of a share to the analytics SDK.
 */
public class ShareReportUtil {

	public static void reportNormalEvent(String event, FacebookShareData content, String channelType) {
		GASDKManager.getGASDK().track(EventType.TRACK, event, getParamsBuilder(content, channelType)
				.append("sdk_event_type", "normal"));
	}

	public static void reportErrorEvent(String event, FacebookShareData content, String channelType,
										String errorCode, String errorMsg) {
		GASDKManager.getGASDK().track(EventType.TRACK, event, getParamsBuilder(content, channelType)
				.append("sdk_channel_error_code", errorCode)
				.append("sdk_channel_error_msg", errorMsg)
				.append("sdk_event_type", "abnormal"));
	}

	/**
	 * content must be non-null, because its URL is read directly.
	 */
	private static ParamsBuilder getParamsBuilder(FacebookShareData content, String channelType) {
		return SDKParamsBuilder.newInstance()
				.append("sdk_share_channel_type", channelType)
				.append("sdk_share_content_url", content.getContentUrl());
	}
}
