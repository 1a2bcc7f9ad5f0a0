/*
 * Theme resource on BaseBean, filled either from a parsed URL or from a JSON record, with a free
 * check based on the price text.
 */
package com.belnevio.android.teltatro.bean;

import android.text.TextUtils;

import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeBean extends BaseBean {

	public ThemeBean() {

	}

	/**
	 * isApply is true only when the act parsed by the parent equals 326; detailsUrl comes from the
	 * detailUrl query value.
	 */
	public ThemeBean(UrlParse urlParse) {
		super(urlParse);
		LogUtil.e("TAG", ".......");
		if (act == 326) {
			isApply = true;
		} else {
			isApply = false;
		}
		detailsUrl = urlParse.getValue("detailUrl");
	}

	@Override
	public void initDataFromJson(JSONObject obj) throws JSONException {

		// getString and getInt throw JSONException when detailUrl, resId, icon, name or price is
		// missing; the optString keys default to "".
		detailsUrl = obj.getString("detailUrl");
		resId = obj.getInt("resId");
		logo = obj.getString("icon");
		name = obj.getString("name");
		downloadUrl = obj.optString("downloadUrl");
		price = obj.getString("price");
		downNum = obj.optString("downNum");
		star = obj.optString("star");
		// A title value in detailsUrl replaces name, so a detailUrl with title Blue sets name to
		// Blue; an empty title keeps the JSON name.
		if (!TextUtils.isEmpty(detailsUrl)) {
			String tempname = new UrlParse(detailsUrl).getUtf8Value("title");
			if(TextUtils.isEmpty(tempname)){
				tempname = name;
			}
			name=tempname;
		}

	}

	/** 口碑 */
	public String star;
	/** 下载量 */
	public String downNum;
	public String logo;
	public boolean isApply = false;
	public List<String> snapshots = new ArrayList<String>();
	/** 相关主题皮肤 */
	public List<ThemeSkinChange> themeSkinChange = new ArrayList<ThemeSkinChange>();
	public String detailsUrl;

	/** 是否免费 */
	@Override
	public boolean isFree() {
		// Only the exact text "0.00" counts as free; "0" or "0.0" returns false.
		return "0.00".equals(price);
	}

	/** 相关主题皮肤项 */
	public static class ThemeSkinChange {
	}

}
