/*
 * Builds a password change body with the code and the old and new values. The old value is sent
 * under the key "old" and the new value under "new".
 */
package com.zennono.hula.core.data;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class UpdatePasswordReqData extends GeneralReqData {

	private String code;
	private String oldWord;
	private String newWord;
	
	public void setCode(String code) {
		this.code = code;
	}

	public void setOldWord(String oldWord) {
		this.oldWord = oldWord;
	}

	public void setNewWord(String newWord) {
		this.newWord = newWord;
	}

	@Override
	public String getParams() {
		// Any field left null is skipped by putOpt and is missing from the body.
		JSONObject object = new JSONObject();
		try {
			object.putOpt("code", code);
			object.putOpt("old", oldWord);
			object.putOpt("new", newWord);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

}
