/*
 * Reads an order's poid and status from a JSON body. Both default to 0 when their keys are
 * missing, and keep their values when params is empty.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

/** 查询校验过程poid状态 */
public class GetOrderStatusRespData extends BaseRespData {
	
	/**
	 * Both fields are public as well as exposed through getters, so outside code can overwrite
	 * them directly.
	 */
	public int poid;
	public int status;

	public int getPoid() {
		return poid;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObject = JsonUtils.toJsonObj(params);
			if (jsonObject != null) {
				poid = jsonObject.optInt("poid");
				status = jsonObject.optInt("status");
			}
		}
	}
}
