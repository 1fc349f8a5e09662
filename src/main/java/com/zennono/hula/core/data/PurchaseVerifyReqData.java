/*
 * Builds the JSON request body for a purchase check: code, poid and signature at the top level,
 * plus a nested purchaseData object holding the seven purchase details. Callers set the fields
 * through the setters, then getParams serializes them.
 */
package com.zennono.hula.core.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVerifyReqData extends GeneralReqData {
	
	private int poid;
	private String signature;
	private boolean autoRenewing;
	private String packageName;
	private String productId;
	private long purchaseTime;
	private int purchaseState;
	private String orderId;
	private String purchaseToken;
	private String code;
	
	public void setPoid(int poid) {
		this.poid = poid;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setAutoRenewing(boolean autoRenewing) {
		this.autoRenewing = autoRenewing;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setPurchaseTime(long purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public void setPurchaseState(int purchaseState) {
		this.purchaseState = purchaseState;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}
	
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * putOpt skips null values, so any String field left unset is left out. The boolean, int and
	 * long fields are always written. For example, with only productId set to "p1", purchaseData
	 * is written with productId "p1", autoRenewing false, purchaseTime 0 and purchaseState 0.
	 */
	@Override
	public String getParams() {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("code", code);
			object.putOpt("poid", poid);
			object.putOpt("signature", signature);
			JSONObject purchaseData = new JSONObject();
			purchaseData.putOpt("autoRenewing", autoRenewing);
			purchaseData.putOpt("packageName", packageName);
			purchaseData.putOpt("productId", productId);
			purchaseData.putOpt("purchaseTime", purchaseTime);
			purchaseData.putOpt("purchaseState", purchaseState);
			purchaseData.putOpt("orderId", orderId);
			purchaseData.putOpt("purchaseToken", purchaseToken);
			object.putOpt("purchaseData", purchaseData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

}
