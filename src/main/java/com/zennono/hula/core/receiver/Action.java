/*
 * Intent action names for connection, verification, session, binding and message events. Each
 * value is one shared prefix followed by the field's own name, so a field and its value can be
 * matched by name.
 */
package com.zennono.hula.core.receiver;

public class Action {
	public static final String CONNECTING = "com.zennono.im.action.CONNECTING";
	public static final String CONNECT_SUCCESS = "com.zennono.im.action.CONNECT_SUCCESS";
	public static final String CONNECT_FAILED = "com.zennono.im.action.CONNECT_FAILED";
	public static final String VERIFY_SUCCESS = "com.zennono.im.action.VERIFY_SUCCESS";
	public static final String VERIFY_FAILED = "com.zennono.im.action.VERIFY_FAILED";
	public static final String SESSION_EXPIRED = "com.zennono.im.action.SESSION_EXPIRED";
	public static final String CONNECTION_BREAK = "com.zennono.im.action.CONNECTION_BREAK";
	public static final String RECEIVED_MESSAGE = "com.zennono.im.action.RECEIVED_MESSAGE";
	public static final String RECEIVED_RESPONSE = "com.zennono.im.action.RECEIVED_RESPONSE";
	public static final String BIND_SUCCESS = "com.zennono.im.action.BIND_SUCCESS";
	public static final String UNBIND_SUCCESS = "com.zennono.im.action.UNBIND_SUCCESS";
	public static final String UNBIND_FAILED = "com.zennono.im.action.UNBIND_FAILED";
	public static final String LOGIN_OVERDUE = "com.zennono.im.action.LOGIN_OVERDUE";
	public static final String UNABLE_TO_CONNECT = "com.zennono.im.action.UNABLE_TO_CONNECT";
	public static final String UNABLE_TO_BIND = "com.zennono.im.action.UNABLE_TO_BIND";
}
