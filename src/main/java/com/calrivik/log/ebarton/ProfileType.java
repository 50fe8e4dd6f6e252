/*
 * Maps each profile operation to its text form; every name is lowercase with underscores except
 * "user_setOnce", which keeps a capital O.
 */
package com.calrivik.log.ebarton;

/**
 * 用户属性操作 对应profile事件的event字段
 */
public enum ProfileType {
	USER_SET("user_set"),
	USER_SET_ONCE("user_setOnce"),
	USER_ADD("user_add"),
	USER_UNSET("user_unset"),
	USER_APPEND("user_append"),
	USER_DEL("user_del");

	private final String eventType;

	ProfileType(String eventType) {
		this.eventType = eventType;
	}

	public String getEventType() {
		return eventType;
	}
}
