/*
 * Fetches keyword matches from the server for a search term. requestWordsNew builds the URL with
 * getSearchCloudUrl, loads the JSON on an AsyncTask background thread, and converts it with
 * parseJSON into a MatchWordsEntity of suggested words, tags and apps. The listener receives that
 * entity in onPostExecute, on the UI thread. A failed load hands the listener null, while a parse
 * error hands it an entity that may be only partly filled.
 */
package com.belnevio.android.teltatro.search;

import android.os.AsyncTask;

import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索关键字云端匹配
 */
public class SearchCloueKeywordMatch {

	private static String tag = "SearchCloudKeyword";

	/**
	 * Each call starts a new AsyncTask, so it must be called from the UI thread. The listener may
	 * receive null and is skipped when it is itself null.
	 */
	public void requestWordsNew(final String keyword, final OnFinishListener onFinishListener) {
		// 在后台线程中请求匹配词

		new AsyncTask<String, Integer, MatchWordsEntity>() {
			@Override
			protected MatchWordsEntity doInBackground(String... params) {
				String url = getSearchCloudUrl(keyword);
				// A null load gives a null result; any other object goes to parseJSON, which never
				// returns null.
				JSONObject object = JSONUtil.loadJSON(url);
				if (object != null) {
					return parseJSON(object);
				} else {
					return null;
				}
			};

			@Override
			protected void onPostExecute(MatchWordsEntity result) {
				super.onPostExecute(result);
				if (onFinishListener != null)
					onFinishListener.onFinish(result);
			};
		}.execute();
	}

	/**
	 * Asks for up to 20 matches with kfrom fixed at "2"; unlike the search adapter's URLs, it
	 * sends no checksum.
	 */
	public String getSearchCloudUrl(String keyword) {

		UrlParse urlParse = new UrlParse();
		urlParse.iniUrl(SystemConst.SOFT_SEARCH_KEYWORD_URL);
		urlParse.appendRegion("service.ashx");
		urlParse.putValue("act", "499");
		urlParse.putValue("platform", "Android");
		urlParse.putValue("pad", "0");
		urlParse.putValue("size", "20");// 指定每页请求的数据条数
		urlParse.putValue("keyword", URLEncoder.encode(keyword));// 关键字
		urlParse.putValue("iv", 4);
		urlParse.putValue("osv", "4.1");
		urlParse.putValue("kfrom", "2");

		return urlParse.toString();
	}

	public interface OnFinishListener {
		public void onFinish(MatchWordsEntity entity);
	}

	public MatchWordsEntity parseJSON(JSONObject jsonObject) {
		MatchWordsEntity entity = new MatchWordsEntity();
		// A null object yields an entity with empty lists and null URLs.
		if (jsonObject != null) {
			try {
				// If "result" or a required URL field is missing, the exception goes to the catch
				// below and the entity keeps only what was set before it.
				JSONObject objectResult = jsonObject.getJSONObject("result");
				entity.detailUrl = objectResult.getString("detailUrl");
				entity.downloadUrl = objectResult.getString("downloadUrl");
				entity.downloadUrl2 = objectResult.optString("downloadUrl2");
				JSONArray array = objectResult.optJSONArray("words");
				// Words are added before tags and apps are parsed, so an error later on keeps the
				// words. For example, a tag missing "tagUrl" leaves words filled and tags and apps
				// empty.
				List<String> words_result = new ArrayList<String>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						String temp = array.getString(i);
						words_result.add(temp);
					}
				}
				entity.words.addAll(words_result);
				JSONArray tagsArray = objectResult.optJSONArray("tags");
				if (tagsArray != null && tagsArray.length() > 0) {
					// Tags go into a temporary list that is added only after the whole loop
					// succeeds, so one bad entry drops every tag.
					List<Tags> tags_result = new ArrayList<Tags>();
					for (int i = 0; i < tagsArray.length(); i++) {
						JSONObject objectTemp = tagsArray.getJSONObject(i);
						Tags tags = new Tags();
						tags.icon = objectTemp.getString("icon");
						tags.name = objectTemp.getString("name");
						tags.summary = objectTemp.getString("summary");
						tags.tagId = objectTemp.getString("tagId");
						tags.tagUrl = objectTemp.getString("tagUrl");
						tags_result.add(tags);
					}
					entity.tags.addAll(tags_result);
				}
				JSONArray appsArray = objectResult.optJSONArray("apps");
				if (appsArray != null && appsArray.length() > 0) {
					List<Apps> entity_result = new ArrayList<Apps>();
					for (int i = 0; i < appsArray.length(); i++) {
						JSONObject objectTemp = appsArray.getJSONObject(i);
						Apps entityTemp = new Apps();
						// Every app field is read with a required getter; one missing key or a
						// non-numeric resId drops the whole apps list.
						entityTemp.cateName = objectTemp.getString("cateName");
						entityTemp.downnum = objectTemp.getString("downnum");
						entityTemp.fsize = objectTemp.getString("fsize");
						entityTemp.icon = objectTemp.getString("icon");
						entityTemp.identifier = objectTemp.getString("identifier");
						entityTemp.name = objectTemp.getString("name");
						entityTemp.resId = objectTemp.getInt("resId");
						entityTemp.versionCode = objectTemp.getInt("versionCode");
						entityTemp.versionName = objectTemp.getString("versionName");
						entityTemp.pos = objectTemp.getString("pos");
						entityTemp.score = objectTemp.getString("score");
						entityTemp.size = objectTemp.getString("size");
						entityTemp.price = objectTemp.getString("price");
						entity_result.add(entityTemp);
					}
					entity.apps.addAll(entity_result);
				}
			} catch (Exception e) {
				LogUtil.w(tag, "json解析失败：" + e.getMessage());
			}
		}

		return entity;
	}

	public class MatchWordsEntity {
		public String detailUrl;
		public String downloadUrl;
		public String downloadUrl2;
		public List<String> words;
		public List<Tags> tags;
		public List<Apps> apps;

		/**
		 * All three lists start empty, so callers can iterate them without null checks even after
		 * a parse failure.
		 */
		public MatchWordsEntity() {
			words = new ArrayList<String>();
			tags = new ArrayList<Tags>();
			apps = new ArrayList<Apps>();
		}

	}

	public class Tags {
		public String icon;
		public String name;
		public String summary;
		public String tagId;// 主题tagid
		public String tagUrl;
	}

	public class Apps {
		public String cateName;// : string 分类名称
		public String downnum;// : string 下载次数
		public String fsize;// : string 文件大小（原始大小，单位b）
		public String icon;// : string icon(相对路径)
		public String identifier;// : string 软件包名
		public String name;// : string 软件名称
		public int resId;// : int 资源id
		public int versionCode;// : int versioncode
		public String versionName;// : string 软件版本
		public String pos;
		public String score;
		public String size;// : string 文件大小（兆）
		public String price;// 软件价格
	}

}
