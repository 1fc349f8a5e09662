/*
 * Extends the base alias and id-list data with a string did and an int type. It chains to the
 * parent in parse and build, so the base keys are handled first. Only the string constructor is
 * provided.
 */
package com.zennono.hula.core.db.model;

import org.json.JSONObject;

public class IMExtendD extends IMExtend {
	private static final long serialVersionUID = 642629752208282867L;

	private String did;
	private int type;

	public IMExtendD(String content) {
		super(content);
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected void parse(JSONObject content) {
		super.parse(content);
		did = content.optString("did");
		type = content.optInt("type");
	}

	@Override
	protected void build(JSONObject content) {
		super.build(content);
		putString(content, "did", did);
		putInt(content, "type", type);
	}
}
