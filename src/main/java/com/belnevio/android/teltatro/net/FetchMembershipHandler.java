/*
 * Parses a single JSON response into a bean for an endpoint that uses lowercase "code" and
 * "result". It delivers the bean on this Handler's thread through posted Messages. handleMessage
 * sends what 0 to onSuccess and -98, -99 or -100 to onFailed.
 */
package com.belnevio.android.teltatro.net;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将json格式的单一返回值直接解析为Bean的解析工具类.
 * 本类主要用于会员接口的解析返回，该接口使用小写的"code"与"result"字段。
 */
public abstract class FetchMembershipHandler<T> extends Handler implements NetFetcherImp.IFetchHandler {
	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		// Every non-zero what carries a Throwable in obj.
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
			// The error description is still read from capitalised "ErrorDesc". A non-zero code
			// without that key throws here and is posted as -98 rather than -99.
			int mErrorCode = object.getInt("code");
			if (mErrorCode != 0) {
				String mErrorDesc = object.getString("ErrorDesc");
				sendMessage(obtainMessage(-99, new ServerSideThrowException(mErrorCode,
						mErrorDesc)));
			}
			else {
				// If "result" is not an object, the whole response object goes to parseData.
				JSONObject tempObj = object.optJSONObject("result");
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
