/*
 * Holds one order's ids, name, description and charges, filled from a JSON object by
 * iniOrderBeanFromJSON through its string setters.
 */
package com.belnevio.android.teltatro.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderBean {
	String orderId;
	String resId;
	String resName;
	float orderCharges;
	float baseCharges;
	int numbers;
	String description;
	String downloadUrl;
	
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setResId(String resId) {
		this.resId = resId;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setResName(String resName) {
		this.resName = resName;
	}
	/**
	 * Float.valueOf throws NumberFormatException on text that is not a number, such as an empty
	 * string; "12.5" gives 12.5f.
	 */
	public void setOrderCharges(String orderCharges) {
		this.orderCharges =Float.valueOf(orderCharges);
	}
	public void setBaseCharges(String baseCharges) {
		this.baseCharges = Float.valueOf(baseCharges);
	}
	
	/**
	 * Integer.valueOf rejects decimals, so "3.0" throws NumberFormatException while "3" gives 3.
	 */
	public void setNumbers(String numbers) {
		this.numbers = Integer.valueOf(numbers);
	
	}
	/**
	 * getString throws JSONException when any of the six keys is missing, and the fields set
	 * before that key keep their new values; numbers and downloadUrl are not read here.
	 */
	public void iniOrderBeanFromJSON(JSONObject tempobject) throws JSONException{
		
		setOrderId(tempobject.getString("orderId"));
		setResId(tempobject.getString("resId"));
		setResName(tempobject.getString("resName"));
		setDescription(tempobject.getString("description"));
		setBaseCharges(tempobject.getString("baseCharges"));
		setOrderCharges(tempobject.getString("orderCharges"));
		
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

}
