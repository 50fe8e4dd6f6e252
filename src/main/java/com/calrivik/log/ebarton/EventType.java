/*
 * Maps each event kind to the lowercase text that getEventType returns.
 */
package com.calrivik.log.ebarton;

/**
 * 事件类型 对应base中的type字段
 */
public enum EventType {
	TRACK("track"),
	PROFILE("profile"),
	LOGIN("login");

	private final String eventType;

	EventType(String eventType) {
		this.eventType = eventType;
	}

	public String getEventType() {
		return eventType;
	}
}
