/*
 * Holds one sign-in record read from JSON, including an index that sits inside a second JSON
 * document stored as the string field "params". The no-argument constructor leaves every field at
 * 0 or false.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class SignInfoData {

	private int uaid;
	private boolean checkIn;
	private int count;
	private int state;
	private int said;
	private int type;
	private int index;
	
	public SignInfoData() {
		
	}
	
	/**
	 * A null object leaves every field at 0 or false. Each flat key is read directly, and a
	 * missing key gives 0 or false.
	 */
	public SignInfoData(JSONObject object) {
		if (object != null) {
			setUaid(object.optInt("uaid"));
			setCheckIn(object.optBoolean("checkIn"));
			setCount(object.optInt("count"));
			setState(object.optInt("state"));
			setSaid(object.optInt("said"));
			setType(object.optInt("type"));
			// "params" holds JSON text rather than a nested object, so it is parsed on its own.
			// For example, "params":"{\"index\":3}" sets index to 3. When params is missing, empty
			// or unparsable, index stays 0.
			final String param = object.optString("params");
			if (!StringUtils.isEmpty(param)) {
				final JSONObject paramObj = JsonUtils.toJsonObj(param);
				if (paramObj != null) {
					setIndex(paramObj.optInt("index")); 
				}
			}
		}		
	}
	
	public int getUaid() {
		return uaid;
	}

	public void setUaid(int uaid) {
		this.uaid = uaid;
	}

	public boolean isCheckIn() {
		return checkIn;
	}

	public void setCheckIn(boolean checkIn) {
		this.checkIn = checkIn;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getSaid() {
		return said;
	}

	public void setSaid(int said) {
		this.said = said;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	
}
