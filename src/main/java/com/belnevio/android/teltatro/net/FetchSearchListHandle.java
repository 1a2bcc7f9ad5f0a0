package com.belnevio.android.teltatro.net;

import com.belnevio.android.teltatro.common.DataResult;
import com.belnevio.android.teltatro.search.CateBean;
import com.belnevio.android.teltatro.search.ColumnBean;
import com.belnevio.android.teltatro.search.TagBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果处理器：除"items"列表及分页信息外，还解析"Result"中的详情/下载地址模板、
 * 标签("tags")、分类("cates")、栏目("columns")与纠正关键字("words")
 * 
 * @param <T>
 *            解析后列表中对象实例类型
 */
public abstract class FetchSearchListHandle<T> extends FetchListHandle<T> {

	/**
	 * 详情地址模板、免费及收费应用的下载地址模板，在解析"items"之前读取，供parseItem使用
	 */
	protected String detailUrl;
	protected String downloadUrl;
	protected String downloadUrl2;

	List<TagBean> mTagList = new ArrayList<TagBean>();
	List<CateBean> mCateList = new ArrayList<CateBean>();
	List<ColumnBean> mColumnList = new ArrayList<ColumnBean>();
	List<String> mWordList = new ArrayList<String>();

	@Override
	protected Object parseData(JSONObject object) throws JSONException {
		// The templates must be read before the items, since parseItem fills them in. Missing
		// lists stay empty.
		detailUrl = object.optString("detailUrl");
		downloadUrl = object.optString("downloadUrl");
		downloadUrl2 = object.optString("downloadUrl2");
		JSONArray array = object.optJSONArray("tags");
		for (int i = 0; array != null && i < array.length(); i++) {
			TagBean bean = new TagBean();
			bean.initDataFromJson(array.getJSONObject(i));
			mTagList.add(bean);
		}
		array = object.optJSONArray("cates");
		for (int i = 0; array != null && i < array.length(); i++) {
			CateBean bean = new CateBean();
			bean.initDataFromJson(array.getJSONObject(i));
			mCateList.add(bean);
		}
		array = object.optJSONArray("columns");
		for (int i = 0; array != null && i < array.length(); i++) {
			ColumnBean bean = new ColumnBean();
			bean.initDataFromJson(array.getJSONObject(i));
			mColumnList.add(bean);
		}
		array = object.optJSONArray("words");
		for (int i = 0; array != null && i < array.length(); i++) {
			mWordList.add(array.getString(i));
		}
		return super.parseData(object);
	}

	@Override
	public void onSuccessed(DataResult<T> result) {
		onSuccessed(result, mTagList, mCateList, mColumnList, mWordList);
	}

	/**
	 * 请求成功时的回调方法
	 * 
	 * @param result
	 *            请求结果
	 * @param tagList
	 *            标签列表
	 * @param cateList
	 *            分类列表
	 * @param columnList
	 *            栏目列表
	 * @param wordList
	 *            纠正关键字
	 */
	public abstract void onSuccessed(DataResult<T> result, List<TagBean> tagList, List<CateBean> cateList,
			List<ColumnBean> columnList, List<String> wordList);
}
