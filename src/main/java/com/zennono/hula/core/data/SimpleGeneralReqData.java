/*
 * Sends a caller-built params string as it is.
 */
package com.zennono.hula.core.data;

public class SimpleGeneralReqData extends GeneralReqData {

	private String params;
	
	public void setParams(String params) {
		this.params = params;
	}

	@Override
	public String getParams() {
		return params;
	}

}
