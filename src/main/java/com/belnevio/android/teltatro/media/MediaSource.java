/*
 * Holds one media list item parsed from the server's JSON and builds the list request URLs.
 * parseJson fills one object per array element. getMediaUrl adds the act code and a source id
 * parameter whose name depends on the act.
 */
package com.belnevio.android.teltatro.media;

import android.content.Context;

import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaSource {

	/** ID */
	public String id = "";                         
	/** 媒体源标题 */
	public String title = "";
	/** 来源 */
	public String source = "";
	/** 发布时间 */
	public String releaseTime = "";
	/** 主图的URL */
	public String iconUrl = "";
	/** 推荐标志 */
	public String isRecommend = "0";
	/**  详情访问URL */
	public String detailUrl = "";
	/** 媒体 ID mediaId */
	public String sourceId = "";
	/** 是否已经阅读 */
	public boolean hasRead = false;

	/**
	 * @param json
	 * @return 解析得到的媒体列表，json 为 null 时返回 null；解析出错时返回已解析的部分
	 */
	public static List<MediaSource> parseJson(JSONArray json) {
		if (json == null)
			return null;
		List<MediaSource> list = new ArrayList<MediaSource>();
		try {
			for (int i = 0; i < json.length(); i++) {
				JSONObject obj = json.getJSONObject(i);
				MediaSource tab = new MediaSource();
				// optString yields an empty string for a missing key; only the id is kept
				// untrimmed.
				tab.id = obj.optString("id");
				tab.title = obj.optString("title").trim();
				tab.iconUrl = obj.optString("icon").trim();
				tab.source = obj.optString("source").trim();
				tab.releaseTime = obj.optString("publishdate").trim();
				tab.isRecommend = obj.optString("recommendsign").trim();
				tab.detailUrl = obj.optString("detailUrl").trim();
				tab.sourceId = obj.optString("mediaId").trim();
				list.add(tab);
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
		return list;
	}

	/**
	 * @param act
	 * @return url
	 * 
	 *         根据传入的 act 值生成媒体列表请求的 URL
	 */
	public static String getMediaUrl(Context ctx, int act, String id) {
		UrlParse up = new UrlParse(SystemConst.BASE_URL);
		up.appendRegion("soft/phone/medialist.aspx");

		String source;

		// With no id given, the locally saved source ids are used.
		if (id == null)
			source = MediaSourceTab.getLocalSourceId(ctx, false);
		else
			source = id;

		up.putValue("act", act);
		// Acts 2100 and 2102 send the ids as exceptIds, and 2103 and 2104 send them as mediaId.
		// Any other act sends no source parameter, and iv=1 is always appended last.
		switch (act) {
		case 2100:
		case 2102: {
			up.putValue("exceptIds", source);
			break;
		}
		case 2103:
		case 2104: {
			up.putValue("mediaId", source);
			break;
		}
		}
		up.putValue("iv", 1);
		return up.toString();
	}

}
