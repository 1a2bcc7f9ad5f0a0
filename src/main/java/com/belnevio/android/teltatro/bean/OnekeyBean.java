/*
 * AppBean read from JSON that also keeps an intro text, filled as soon as the object is built.
 */
package com.belnevio.android.teltatro.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键装机bean
 */
public class OnekeyBean extends AppBean {

	public String intro = "";

	
	public OnekeyBean(JSONObject obj) throws JSONException {
		super();
		initDataFromJson(obj);
	}

	/**
	 * Runs the parent parsing first and then sets intro, which becomes "" when the key is missing.
	 */
	@Override
	public void initDataFromJson(JSONObject obj) throws JSONException {
		super.initDataFromJson(obj);
		intro = obj.optString("intro");
	}
}
