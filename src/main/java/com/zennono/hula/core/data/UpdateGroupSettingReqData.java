/*
 * Builds a group settings request containing only the settings the caller has set.
 */
package com.zennono.hula.core.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGroupSettingReqData extends GeneralReqData {

	/**
	 * The fields use boxed types so that an unset setting stays null, and putOpt then leaves its
	 * key out.
	 */
	private String alias;
	private String background;
	private Integer display;
	private String gid;
	private String muid;
	private Integer mute;
	private Boolean keep;
	private Boolean stick;
	private Integer right;
	
	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public void setDisplay(int display) {
		this.display = display;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setMuid(String muid) {
		this.muid = muid;
	}

	public void setMute(int mute) {
		this.mute = mute;
	}

	public void setKeep(boolean keep) {
		this.keep = keep;
	}

	public void setStick(boolean stick) {
		this.stick = stick;
	}

	public void setRight(int right) {
		this.right = right;
	}

	/**
	 * Only the keys that were set appear in the body. For example, setGid("g1") followed by
	 * setMute(1) gives a body with just "gid":"g1" and "mute":1.
	 */
	@Override
	public String getParams() {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("alias", alias);
			object.putOpt("background", background);
			object.putOpt("display", display);
			object.putOpt("gid", gid);
			object.putOpt("muid", muid);
			object.putOpt("mute", mute);
			object.putOpt("keep", keep);
			object.putOpt("stick", stick);
			object.putOpt("right", right);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

}
