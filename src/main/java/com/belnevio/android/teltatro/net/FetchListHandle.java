package com.belnevio.android.teltatro.net;

import com.belnevio.android.teltatro.common.DataResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表分页数据处理器：解析返回内容"Result"中的"items"列表及分页信息，通过onSuccessed回调一页的结果
 * 
 * @param <T>
 *            解析后列表中对象实例类型
 */
public abstract class FetchListHandle<T> extends BaseJsonFetchHandler {

	boolean isLastPage;
	int mIndex;
	int mRecordCount = 0;
	String recommendDate = null;

	List<T> mList = new ArrayList<T>();

	DataResult<T> result = new DataResult<T>();

	/**
	 * 解析"Result"对象。子类可重写以先读取同一对象中的其他字段(如"cates")，再调用super.parseData
	 * 
	 * @param object
	 *            返回内容的"Result"对象
	 * @return
	 * @throws JSONException
	 */
	protected Object parseData(JSONObject object) throws JSONException {
		// "items" is required; "atLastPage" and "recordCount" default to false and 0.
		JSONArray array = object.getJSONArray("items");
		isLastPage = object.optBoolean("atLastPage");
		mRecordCount = object.optInt("recordCount");
		if (object.has("day")) {
			recommendDate = object.getString("day");
		}
		// Without an index, mIndex keeps its value (0 for a new handler).
		if (!object.isNull("index")) {
			mIndex = object.getInt("index");
		}
		final int count = array.length();
		for (int i = 0; i < count; i++) {
			T bean = parseItem(array.getJSONObject(i));
			mList.add(bean);
		}
		return mList;
	}

	public abstract T parseItem(JSONObject object) throws JSONException;

	@Override
	protected void onReceivedData(String content) {
		try {
			JSONObject object = new JSONObject(content);
			int code = object.getInt("Code");
			if (code == 0) {
				parseData(object.getJSONObject("Result"));
				// The raw response is passed on (callers that override sendSuccessMessage cache
				// it); onSuccess builds the result from the parsed fields.
				sendSuccessMessage(content);
			}
			else {
				String errorDes = object.optString("ErrorDesc");
				sendErrorMessage(-99, new ServerSideThrowException(code, errorDes));
			}
		} catch (Exception e) {
			sendErrorMessage(e);
		}
	}

	@Override
	protected void onSuccess(Object object) {
		result.last = isLastPage;
		result.list = mList;
		result.index = mIndex;
		result.recordCount = mRecordCount;
		result.date = recommendDate;
		onSuccessed(result);
	}

	/**
	 * 打印异常堆栈，并通过onError回调错误码与错误信息：服务端错误回调服务端的错误码，其他错误为-100
	 * 
	 * @param error
	 */
	@Override
	protected void onFailure(Throwable error) {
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
	public abstract void onSuccessed(DataResult<T> result);

	/**
	 * 请求失败时的回调方法
	 * 
	 * @param errorCode
	 * @param msg
	 */
	public abstract void onError(int errorCode, String msg);
}
