/*
 * Plain model of a quest, filled from a JSONObject or through setters. It holds an id, type,
 * subclass, game id, display text, and three raw strings: params, reward and extend. The constants
 * are grouped int codes for quest kinds, states, subclasses and conditions.
 */
package com.zennono.hula.core.db.model;

import org.json.JSONObject;

public class Quest {
	/**
	 * GENERAL, RANDOM_TASK and DAILY_TASK cover 0 to 2, the same range that the type field's
	 * comment describes.
	 */
	public static final int GENERAL = 0;
	public static final int RANDOM_TASK = 1;
	public static final int DAILY_TASK = 2;

	public static final int TYPE_DAILY = 1;

	/**
	 * State codes run from 1 to 4 for the open-to-finished steps, with -1 for closed. Quest holds
	 * no state field of its own.
	 */
	public static final int STATE_OPEN = 1;// 未接取
	public static final int STATE_CLOSED = -1;
	public static final int STATE_DOING = 2; // 进行中
	public static final int STATE_COMPLETE = 3; // 可完成
	public static final int STATE_FINISH = 4; // 已完成

	/**
	 * GAME to CONTACT are 1 to 4, matching the values listed for subclass.
	 */
	public static final int GAME = 1;
	public static final int DYNAMIC = 2;
	public static final int MESSAGE = 3;
	public static final int CONTACT = 4;

	/**
	 * Condition codes are numbered 1 to 17 without gaps.
	 */
	public static final int COND_LEVEL = 1;
	public static final int COND_MODE = 2;
	public static final int COND_PLAY = 3;
	public static final int COND_FINISH = 4;
	public static final int COND_VICTORY = 5;
	public static final int COND_GET = 6;
	public static final int COND_REWARD = 7;
	public static final int COND_GIVE = 8;
	public static final int COND_OPERATE = 9;
	public static final int COND_ROLE = 10;
	public static final int COND_POSTS = 11;
	public static final int COND_DYNAMIC = 12;
	public static final int COND_COMMENT = 13;
	public static final int COND_CHAT = 14;
	public static final int COND_GROUP = 15;
	public static final int COND_APPLY = 16;
	public static final int COND_PASS = 17;

	private int qid;
	private int type; // 1=日常 2=每日 0=一般
	private int gameId;
	private int subclass; // 任务子类型，1=游戏、2=社区、3=消息、4=人脉
	private String name;
	private String icon;
	private String desc;
	/**
	 * params, reward and extend keep the raw strings from the JSON, and nothing here parses them
	 * further.
	 */
	private String params;
	private String reward;
	private String extend;
	private int index;

	public Quest() {
	}

	/**
	 * A null object leaves every field at its default. Otherwise, missing keys read as 0 or ""
	 * through optInt and optString.
	 */
	public Quest(JSONObject json) {
		if (json == null) {
			return;
		}

		qid = json.optInt("qid");
		type = json.optInt("type");
		subclass = json.optInt("subclass");
		gameId = json.optInt("gameId");
		name = json.optString("name");
		icon = json.optString("icon");
		// The description comes from the key "des", not "desc".
		desc = json.optString("des");
		params = json.optString("params");
		reward = json.optString("reward");
		extend = json.optString("extend");
		index = json.optInt("index");
	}

	public int getQid() {
		return qid;
	}

	public void setQid(int qid) {
		this.qid = qid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSubclass() {
		return subclass;
	}

	public void setSubclass(int subclass) {
		this.subclass = subclass;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
