/*
 * Builds a version check request from a numeric version and three descriptive strings.
 */
package com.zennono.hula.core.data;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionReqData extends AuthReqData {

	private static final long serialVersionUID = 1305382808444678377L;

	private int version;
	private String platform;
	private String channel;
	private String packageId;
	
	public void setVersion(int version) {
		this.version = version;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	/**
	 * version is an int, so it is always written, as 0 if never set. platform, channel and
	 * packageId are left out while null.
	 */
	@Override
	public String getParams() {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("version", version);
			object.putOpt("platform", platform);
			object.putOpt("channel", channel);
			object.putOpt("packageId", packageId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

}
