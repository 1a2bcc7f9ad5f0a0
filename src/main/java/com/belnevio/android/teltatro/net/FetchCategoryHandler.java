/*
 * Parses a "Result" array item by item through parseItem into one list. It reports the list as a
 * single DataResult marked as the last page through onSuccessed, or reports an error code and
 * message through onError. onReceivedData fills mList before it sends the success message.
 * onSuccess(Object) then ignores its argument and wraps the accumulated list in the shared
 * mResult.
 */
package com.belnevio.android.teltatro.net;

import com.belnevio.android.teltatro.common.DataResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对象列表获取处理器，用于处理接口返回json内容的解析
 * 
 * @param <T>
 *            解析后对象列表中对象实例类型
 */
public abstract class FetchCategoryHandler<T> extends BaseJsonFetchHandler {

	/**
	 * Items accumulate for the life of the handler. A second response parsed by the same instance
	 * is appended after the first one's items.
	 */
	List<T> mList = new ArrayList<T>();

	DataResult<T> mResult = new DataResult<T>();

	@Override
	protected void onSuccess(Object object) {
		// Everything comes in one response, so the result is always the last page, at index 0.
		mResult.last = true;
		mResult.index = 0;
		mResult.list = mList;
		onSuccessed(mResult);
	}

	protected Object parseData(JSONObject object) throws JSONException {
		// getJSONArray throws if "Result" is missing or is not an array. An element that is not an
		// object also throws, and the items before it stay in mList.
		JSONArray array = object.getJSONArray("Result");
		final int count = array.length();
		for (int i = 0; i < count; i++) {
			T bean = parseItem(array.getJSONObject(i));
			mList.add(bean);
		}
		return mList;
	}

	public abstract T parseItem(JSONObject object) throws JSONException;

	@Override
	protected void onReceivedData(String content) throws Exception {
		try {
			JSONObject object = new JSONObject(content);
			int code = object.getInt("Code");
			if (code == 0)
			{
				parseData(object);
				// The data is already in mList, and onSuccess does not read this argument.
				sendSuccessMessage("");
			} else {
				// optString gives an empty string when "ErrorDesc" is absent, so the server error
				// is still reported with its code.
				String errorDes = object.optString("ErrorDesc");	
				sendErrorMessage(-99,
						new ServerSideThrowException(code, errorDes));
			}
		} catch (Exception e) {
			sendErrorMessage(e);
		}
	}
	
	/**
	 * 打印异常堆栈，并通过onError回调错误码与错误信息
	 * 
	 * @param error
	 */
	@Override
	protected void onFailure(Throwable error) {
		error.printStackTrace();
		// A server error reports the server's code and description. Anything else reports -100
		// with the exception message, which may be null.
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
