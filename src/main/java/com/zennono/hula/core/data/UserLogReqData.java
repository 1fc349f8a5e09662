/*
 * Builds an event log request in which the account value is sent under the key "mobile".
 */
package com.zennono.hula.core.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLogReqData extends AuthReqData {
	
	private String account;
	private String event;
	private String extend;
	private String params;
	
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	/**
	 * The string set here becomes one field of the body; it is not the body itself.
	 */
	public void setParams(String params) {
		this.params = params;
	}

	/**
	 * Wraps account, event, extend and the stored params string in a new JSON object. Null fields
	 * are left out, and the params string is embedded as a JSON string value.
	 */
	@Override
	public String getParams() {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("mobile", account);
			object.putOpt("event", event);
			object.putOpt("extend", extend);
			object.putOpt("params", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
}
