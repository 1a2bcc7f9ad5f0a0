/*
 * Extends AppBean with the fields of one app reward entry read from JSON. initDataFormJSONObject
 * first lets AppBean read its own keys, then reads the rest with optString and optInt. These give
 * an empty string or 0 for a missing key, so appState and appType are never null afterwards.
 */
package com.belnevio.android.teltatro.sns.appward;

import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.IntegralRuleBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRewardNewBean extends AppBean {
	public String icon; // 图标
	public String downnum; // 下载量
	public String summary; // 简介
	public Integer appType;
	public Integer taskReward;
	public Integer appState;
	public String appEndTime;
	public String markType;
	public List<IntegralRuleBean> ruleBean =new ArrayList<IntegralRuleBean>();
	public String descName;

	public void initDataFormJSONObject(JSONObject soft) throws JSONException{
		super.initDataFromJson(soft);
		icon = soft.optString("icon");
		downnum = soft.optString("downnum");
		// score is an inherited AppBean field set here after the parent's parse.
		score = soft.optInt("score");
		markType = soft.optString("markType");
		summary= soft.optString("summary");
		appState = soft.optInt("appState");
		descName = soft.optString("descName");
		appEndTime = soft.optString("appEndTime");
		appType = soft.optInt("appType");
	}
}
