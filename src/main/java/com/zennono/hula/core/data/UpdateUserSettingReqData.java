/*
 * Builds a user settings request from up to six JSON sections, each nested under its own key.
 */
package com.zennono.hula.core.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserSettingReqData extends GeneralReqData {

	private JSONObject general;
	private JSONObject security;
	private JSONObject privacy;
	private JSONObject message;
	private JSONObject dynamic;
	private JSONObject game;
	
	/**
	 * The setters keep the given JSONObject references, so changes made to a section before
	 * getParams is called show up in the output.
	 */
	public void setGeneral(JSONObject general) {
		this.general = general;
	}

	public void setSecurity(JSONObject security) {
		this.security = security;
	}

	public void setPrivacy(JSONObject privacy) {
		this.privacy = privacy;
	}

	public void setMessage(JSONObject message) {
		this.message = message;
	}

	public void setDynamic(JSONObject dynamic) {
		this.dynamic = dynamic;
	}

	public void setGame(JSONObject game) {
		this.game = game;
	}

	@Override
	public String getParams() {
		// Sections left null are skipped by putOpt, so only the sections the caller set are sent.
		JSONObject object = new JSONObject();
		try {
			object.putOpt("general", general);
			object.putOpt("security", security);
			object.putOpt("privacy", privacy);
			object.putOpt("message", message);
			object.putOpt("dynamic", dynamic);
			object.putOpt("game", game);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

}
