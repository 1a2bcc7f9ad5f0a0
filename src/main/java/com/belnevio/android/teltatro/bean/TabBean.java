/*
 * Tab category parsed from JSON: key gives sact (0 when missing), value gives title and url gives
 * the link; icon is not read by initCatesTag.
 */
package com.belnevio.android.teltatro.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * tab分类bean
 */
public class TabBean {
	public int sact;
	public String title;
	public String url;
	public String icon;

	public void initCatesTag(JSONObject jsonObj) throws JSONException {
		sact = jsonObj.optInt("key");
		title = jsonObj.optString("value");
		url = jsonObj.optString("url");
	}
}
