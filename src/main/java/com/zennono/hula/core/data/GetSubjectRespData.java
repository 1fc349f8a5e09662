/*
 * Wraps a reply whose whole JSON body becomes one Subject, which getSubject returns; it stays null
 * until a non-empty params string is parsed.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Subject;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class GetSubjectRespData extends BaseRespData {

	private Subject subject;
	
	public GetSubjectRespData() {
		
	}
	
	public Subject getSubject() {
		return subject;
	}
	
	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			// The parsed object is passed to Subject as it is, with no null check at this level.
			subject = new Subject(jsonObj);
		}
	}
}
