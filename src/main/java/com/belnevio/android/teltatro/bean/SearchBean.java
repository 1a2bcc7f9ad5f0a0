/*
 * Search keyword entry with type, colours and an optional promotion block, built empty, from a
 * keyword, or from JSON. Colours fall back to the static defaults whenever the JSON gives none.
 */
package com.belnevio.android.teltatro.bean;

import android.graphics.Color;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchBean implements Serializable {

	/**
	 * The defaults are static and not final, so changing them affects every SearchBean built
	 * afterwards.
	 */
	public static int defalutBgColors = 0xFFF2F2F2;
	public static int defalutFrontColors = 0xFF949494;

	public int resType;
	public String keyword;
	public int bgColor;
	public int frontColor;
	public String logoUrl;
	public String desc;
	public String targetUrl;

	public SearchBean() {
		bgColor = defalutBgColors;
		frontColor = defalutFrontColors;
	}

	public SearchBean(String keyword, int resType) {
		super();
		bgColor = defalutBgColors;
		frontColor = defalutFrontColors;
		this.resType = resType;
		this.keyword = keyword;
	}

	public int getResType() {
		return resType;
	}

	public String getKeyword() {
		return keyword;
	}

	public void initDataFromJson(JSONObject obj) throws JSONException {
		resType = obj.optInt("type");
		keyword = obj.optString("keyword");
		// A hex value gets an opaque alpha prefix, so Bg "336699" becomes "#FF336699"; malformed
		// text makes Color.parseColor throw IllegalArgumentException.
		if ("".equals(obj.optString("Bg"))) {
			bgColor = defalutBgColors;
		} else {
			bgColor = Color.parseColor("#FF" + obj.optString("Bg"));
		}

		if ("".equals(obj.optString("Fc"))) {
			frontColor = defalutFrontColors;
		} else {
			frontColor = Color.parseColor("#FF" + obj.optString("Fc"));
		}
		// 推荐搜索的运营位参数
		JSONObject entryJsonObject = obj.optJSONObject("entry");
		// Only Desc, LogoUrl and TargetUrl are read from the nested entry object; the colours here
		// are taken again from the outer object's Bg and Fc.
		if (entryJsonObject != null) {
			if ("".equals(obj.optString("Bg"))) {
				bgColor = defalutBgColors;
			} else {
				bgColor = Color.parseColor("#FF" + obj.optString("Bg"));
			}

			if ("".equals(obj.optString("Fc"))) {
				frontColor = defalutFrontColors;
			} else {
				frontColor = Color.parseColor("#FF" + obj.optString("Fc"));
			}
			desc = entryJsonObject.optString("Desc");
			logoUrl = entryJsonObject.optString("LogoUrl");
			targetUrl = entryJsonObject.optString("TargetUrl");
		}

	}

}
