/*
 * Checks only the integer "Code" of a JSON response and does not parse the payload. Zero calls
 * onSuccess(); a non-zero code or a parse failure calls onFailed(code, cause). It does this by
 * overriding the onReceivedData, onSuccess(Object) and onFailure hooks of BaseJsonFetchHandler.
 */
package com.belnevio.android.teltatro.net;

import org.json.JSONObject;

/**
 * 对接口返回内容只检查"Code"字段，不对返回的数据进行解析：成功时回调onSuccess()，失败时回调onFailed()，由调用者自行处理
 * 
 */
public class ActionHandler extends BaseJsonFetchHandler {

	protected void onSuccess() {

	}

	protected void onFailed(int code, Throwable cause) {

	}

	@Override
	protected void onSuccess(Object object) {
		onSuccess();
	}

	@Override
	protected void onFailure(Throwable error) {
		// Server-reported errors map to -99, and any other throwable maps to -100. The server's
		// own code stays inside the exception.
		if (error instanceof ServerSideThrowException) {
			onFailed(-99, error);
		} else {
			onFailed(-100, error);
		}
	}

	@Override
	protected void onReceivedData(String content) {
		try {
			JSONObject object = new JSONObject(content);
			// If "Code" is missing or not an integer, a JSONException is thrown and the catch
			// below sends it as an error. A non-zero code without "ErrorDesc" fails the same way.
			int mErrorCode = object.getInt("Code");
			if (mErrorCode != 0) {
				String mErrorDesc = object.getString("ErrorDesc");
				sendErrorMessage(new ServerSideThrowException(mErrorCode, mErrorDesc));
			}
			else {
				sendSuccessMessage(object);
			}
		} catch (Exception e) {
			sendErrorMessage(e);
		}

	}
}
