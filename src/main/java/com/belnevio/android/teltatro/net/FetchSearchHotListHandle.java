/*
 * Parses a hot-search response whose "Result" object holds two arrays. "apps" goes through
 * parseApp and "items" through parseItem, and paging data is parsed alongside them. onReceivedData
 * runs parseData, which fills the fields and lists, and then sends the success message. onSuccess
 * copies that state into the shared result and calls onSuccessed. Failures reach onError as a code
 * and message.
 */
package com.belnevio.android.teltatro.net;

import com.belnevio.android.teltatro.common.SearchHotDataResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门搜索列表处理器，分别解析"apps"与"items"两个列表
 */
abstract public class FetchSearchHotListHandle<T> extends BaseJsonFetchHandler {

	/**
	 * These fields hold paging data from the latest parsed response. When "index" is null, mIndex
	 * keeps its previous value (initially 0) and mHasIndex is false.
	 */
	boolean isLastPage;
	int mIndex;
	boolean mHasIndex = false;
	int mRecordCount = 0;
	/**
	 * Set to 0 when "resId" is missing or null.
	 */
	int mResld = 0;
	String recommendDate = null;

	/**
	 * Both lists grow with each parsed response, because parseData appends to them without
	 * clearing.
	 */
	List<T> mAppList = new ArrayList<T>();
	List<T> mKeywordList = new ArrayList<T>();

	protected SearchHotDataResult<T> result = new SearchHotDataResult<T>();

	protected Object parseData(JSONObject object) throws JSONException {
		// "apps", "items" and "atLastPage" are all required. If any is missing, an exception is
		// thrown before either list changes.
		JSONArray array1 = object.getJSONArray("apps");
		JSONArray array2 = object.getJSONArray("items");
		isLastPage = object.getBoolean("atLastPage");
		mRecordCount = object.optInt("recordCount");
		// 存在“day” 字段
		if (object.has("day")) {
			// When "day" is absent, recommendDate keeps its earlier value, which starts as null.
			recommendDate = object.getString("day");
		}
		if (object.isNull("resId")) {
			mResld = 0;
		}
		else {
			mResld = object.getInt("resId");
		}
		// isNull is true both for a missing key and for an explicit JSON null.
		if (object.isNull("index")) {
			mHasIndex = false;
		}
		else {
			mHasIndex = true;
			mIndex = object.getInt("index");
		}
		final int count1 = array1.length();
		for (int i = 0; i < count1; i++) {
			T bean = parseApp(array1.getJSONObject(i));
			mAppList.add(bean);
		}
		final int count2 = array2.length();
		for (int i = 0; i < count2; i++) {
			T bean = parseItem(array2.getJSONObject(i));
			mKeywordList.add(bean);
		}

		return mKeywordList;
	}

	public abstract T parseApp(JSONObject object) throws JSONException;

	public abstract T parseItem(JSONObject object) throws JSONException;

	@Override
	protected void onReceivedData(String content) {
		try {
			JSONObject object = new JSONObject(content);
			int code = object.getInt("Code");
			if (code == 0) {
				// A missing "Result" or a non-object "Result" throws, and the catch below reports
				// it.
				object = object.getJSONObject("Result");
				if (object.has("info"))
				{
					// "info"必须是对象，否则按解析失败处理
					object.getJSONObject("info");
				}
				parseData(object);
				sendSuccessMessage(content);
			}
			else {
				String errorDes = object.optString("ErrorDesc");
				sendErrorMessage(-99, new ServerSideThrowException(code, errorDes));
			}
		} catch (Exception e) {
			// Every exception here is replaced by an empty JSONException. onFailure then calls
			// onError with -100 and an empty message.
			JSONException ex = new JSONException("");
			sendErrorMessage(ex);
		}
	}

	@Override
	protected void onSuccess(Object object) {
		// result is one instance reused on every success. Its fields are overwritten, and the same
		// object is passed to onSuccessed each time.
		result.last = isLastPage;
		result.list1 = mAppList;
		result.list2 = mKeywordList;
		result.index = mIndex;
		result.recordCount = mRecordCount;
		result.date = recommendDate;
		onSuccessed(result);

	}

	/**
	 * 打印异常堆栈，并通过onError回调错误码与错误信息
	 * 
	 * @param error
	 */
	@Override
	protected void onFailure(Throwable error) {
		// Server errors pass their own code and description. Any other error passes -100.
		error.printStackTrace();
		if (error instanceof ServerSideThrowException) {
			ServerSideThrowException ex = (ServerSideThrowException) error;
			onError(ex.getMessageCode(), ex.getMessage());
		} else {
			onError(-100, error.getMessage());
		}
	}

	/**
	 * 请求成功时的回调方法
	 * 
	 * @param result
	 */
	public abstract void onSuccessed(SearchHotDataResult<T> result);

	/**
	 * 请求失败时的回调方法
	 * 
	 * @param errorCode
	 * @param msg
	 */
	public abstract void onError(int errorCode, String msg);
}
