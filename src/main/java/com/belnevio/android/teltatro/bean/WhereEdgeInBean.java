/*
 * Parses a listing response into three lists: categories from cates, tags from tags and ad tags
 * from adtags. Each array element becomes an inner item whose id, name and url are read with
 * optString, so a missing key gives "". The lists are never cleared, so parsing twice into one
 * instance appends the second set after the first.
 */
package com.belnevio.android.teltatro.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhereEdgeInBean {

	public List<classifyItem> classifyItem = new ArrayList<classifyItem>();
	public List<tagsItem> tagsItem = new ArrayList<tagsItem>();
	public List<adtagsItem> adtagsItem = new ArrayList<adtagsItem>();

	/**
	 * JSON解析
	 * 
	 * @throws JSONException
	 */

	public void initDataFormJSONObject(JSONObject tempObj)
			throws JSONException {

		// A missing or non-array cates key gives null and the loop is skipped; getJSONObject
		// throws JSONException for an element that is not an object.
		JSONArray jsonArray = tempObj.optJSONArray("cates");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject temp = jsonArray.getJSONObject(i);
				if (temp != null) {
					// The item classes are inner classes, not static ones, so each must be created
					// through an outer WhereEdgeInBean instance, here the current one.
					WhereEdgeInBean.classifyItem itemClassifyItem = new WhereEdgeInBean.classifyItem();

					itemClassifyItem.initDataFormJSONObject(temp);
					classifyItem.add(itemClassifyItem);
				}
			}
		}

		jsonArray = tempObj.optJSONArray("tags");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject temp = jsonArray.getJSONObject(i);
				if (temp != null) {
					WhereEdgeInBean.tagsItem itemTagsItem = new WhereEdgeInBean.tagsItem();
					itemTagsItem.initDataFormJSONObject(temp);
					tagsItem.add(itemTagsItem);
				}
			}
		}

		jsonArray = tempObj.optJSONArray("adtags");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject temp = jsonArray.getJSONObject(i);
				if (temp != null) {
					WhereEdgeInBean.adtagsItem itemTagsItem = new WhereEdgeInBean.adtagsItem();

					itemTagsItem.initDataFormJSONObject(temp);
					adtagsItem.add(itemTagsItem);
				}
			}
		}

	}

	/**
	 * 分类Item
	 * 
	 */
	public class classifyItem {
		public String id;
		public String value;
		public String url;

		public void initDataFormJSONObject(JSONObject temp)
				throws JSONException {

			this.id = temp.optString("id");
			// The JSON name goes into value here, while the other two item types keep it in name.
			this.value = temp.optString("name");
			this.url = temp.optString("url");

		}
	}

	/**
	 * 标签Item
	 * 
	 */
	public class tagsItem {
		public String id;
		public String name;
		public String url;

		public void initDataFormJSONObject(JSONObject temp)
				throws JSONException {
			this.id = temp.optString("id");
			this.name = temp.optString("name");
			this.url = temp.optString("url");
		}
	}

	/**
	 * 广告标签Item
	 * 
	 */
	public class adtagsItem {
		public String id;
		public String name;
		public String url;

		public void initDataFormJSONObject(JSONObject temp)
				throws JSONException {
			this.id = temp.optString("id");
			this.name = temp.optString("name");
			this.url = temp.optString("url");
		}
	}
}
