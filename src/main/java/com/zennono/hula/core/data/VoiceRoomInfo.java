/*
 * Holds the settings of a voice room read from JSON on top of the fields handled by RoomObject.
 * The package-private constructor reads thirteen keys into int and boolean fields, and the getters
 * and setters expose them for later changes. A missing key leaves 0 or false.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.cache.RoomObject;

import org.json.JSONObject;

public class VoiceRoomInfo extends RoomObject {
	
	private int mic;
	private int privacy;
	private int screen;
	private int themeId;
	private int type;
	private int leagueId;
	private int state;
	private int camera;
	private int subclass;
	private int role;
	private boolean follow;
	private boolean join;
	private boolean silent;
	
	/**
	 * Only classes in this package can construct it from JSON.
	 */
	VoiceRoomInfo(JSONObject object) {
		// RoomObject reads its own fields from the same object before the null check below, so it
		// also receives a null object.
		super(object);
		if (object != null) {
			// Each key is read with optInt or optBoolean, so an absent or non-numeric value gives
			// 0 or false instead of an exception.
			setMic(object.optInt("mic"));
			setRole(object.optInt("role"));
			setPrivacy(object.optInt("privacy"));
			setScreen(object.optInt("screen"));
			setThemeId(object.optInt("themeId"));
			setType(object.optInt("type"));
			setLeagueId(object.optInt("leagueId"));
			setState(object.optInt("state"));
			setCamera(object.optInt("camera"));
			setSubclass(object.optInt("subclass"));
			// follow comes from the key "favorite", not from a key named "follow".
			setFollow(object.optBoolean("favorite"));	// 收藏
			setJoin(object.optBoolean("join"));
		}
	}

	public int getMic() {
		return mic;
	}

	public void setMic(int mic) {
		this.mic = mic;
	}

	public int getPrivacy() {
		return privacy;
	}

	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

	public int getScreen() {
		return screen;
	}

	public void setScreen(int screen) {
		this.screen = screen;
	}

	public int getThemeId() {
		return themeId;
	}

	public void setThemeId(int themeId) {
		this.themeId = themeId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLeagueId() {
		return leagueId;
	}

	public void setLeagueId(int leagueId) {
		this.leagueId = leagueId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getCamera() {
		return camera;
	}

	public void setCamera(int camera) {
		this.camera = camera;
	}

	public int getSubclass() {
		return subclass;
	}

	public void setSubclass(int subclass) {
		this.subclass = subclass;
	}

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	public boolean isJoin() {
		return join;
	}

	public void setJoin(boolean join) {
		this.join = join;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

}
