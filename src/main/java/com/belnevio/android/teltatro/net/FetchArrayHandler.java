/*
 * Parses a JSON response whose "Result" field is an array and delivers the typed value on this
 * Handler's thread. sendCompletedMessage runs on whichever thread calls it: for NetFetcherImp,
 * that is the worker thread. It checks "Code", calls parseData and posts a Message. handleMessage
 * then sends what 0 to onSuccess and any other what to onFailed.
 */
package com.belnevio.android.teltatro.net;

import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽象的列表解析处理器，用于默认的在handler中处理从服务器获取到的列表原始数据的解析工作
 * 该处理器针对的处理是，当获取到数据之后，直接解析数据的"Result"字段即可获得数据域内容的情况
 * 
 */
abstract public class FetchArrayHandler<T> extends Handler implements NetFetcherImp.IFetchHandler {
	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		// what codes: 0 is success with parsed data, -99 a server-reported error, -98 a parse or
		// parseData failure, and -100 an error given to sendErrorMessage. Every non-zero message
		// carries a Throwable in obj.
		if (msg.what == 0) {
			// 成功情况下，回调由json中Result字段解析出的数据
			onSuccess((T) msg.obj);
		}
		else {
			onFailed(msg.what, (Throwable) msg.obj);
		}
	}

	@Override
	public void sendErrorMessage(Throwable error) {
		sendMessage(obtainMessage(-100, error));
	}

	protected void onSuccess(T bean) {

	}

	protected void onFailed(int code, Throwable error) {

	}

	@Override
	public void sendCompletedMessage(String content, String url) {
		try {
			JSONObject object = new JSONObject(content);
			int mErrorCode = object.getInt("Code");
			if (mErrorCode != 0) {
				String mErrorDesc = object.getString("ErrorDesc");
				sendMessage(obtainMessage(-99, new ServerSideThrowException(mErrorCode,
						mErrorDesc)));
			}
			else {
				// optJSONArray returns null when "Result" is absent or is not an array, so
				// parseData must accept null.
				JSONArray tempObj = object.optJSONArray("Result");
				T data = parseData(tempObj);
				sendMessage(obtainMessage(0, data));
			}
		} catch (Exception e) {
			sendMessage(obtainMessage(-98, e));
		}
	}

	/**
	 * 解析json格式服务器返回数据的方法
	 * 
	 * @param object
	 * @return
	 * @throws JSONException
	 */
	protected abstract T parseData(JSONArray object) throws JSONException;
}
