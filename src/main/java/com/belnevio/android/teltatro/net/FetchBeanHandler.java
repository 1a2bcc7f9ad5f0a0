/*
 * Turns one JSON response into a bean through the subclass's parseData and delivers it on this
 * Handler's thread. sendCompletedMessage checks "Code", parses on the caller's thread and posts a
 * Message with what 0, -99 or -98. sendErrorMessage posts -100. handleMessage routes what 0 to
 * onSuccess and anything else to onFailed.
 */
package com.belnevio.android.teltatro.net;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将json格式的单一返回值直接解析为Bean的解析工具类.
 */
public abstract class FetchBeanHandler<T> extends Handler implements NetFetcherImp.IFetchHandler {
	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		// Any non-zero what (-98, -99 or -100) carries a Throwable in obj.
		if (msg.what == 0) {
			// 成功情况下，回调解析后的数据
			onSuccess((T) msg.obj);
		}
		else {
			onFailed(msg.what, (Throwable) msg.obj);
		}
	}

	/**
	 * 通知handler，出现异常
	 * 
	 * @param able
	 */
	@Override
	public void sendErrorMessage(Throwable able) {
		sendMessage(obtainMessage(-100, able));
	}

	protected void onSuccess(T bean) {

	}

	protected void onFailed(int code, Throwable t) {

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
				// If "Result" is not an object, the whole response, "Code" included, goes to
				// parseData. For example, {"Code":0,"Name":"x"} reaches parseData unchanged.
				JSONObject tempObj = object.optJSONObject("Result");
				if (tempObj != null) {
					object = tempObj;
				}
				T data = parseData(object);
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
	protected abstract T parseData(JSONObject object) throws JSONException;
}
