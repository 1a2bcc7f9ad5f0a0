package com.belnevio.android.teltatro.net;

import android.os.Handler;
import android.os.Message;

/**
 * json返回内容处理器的基类：在请求线程中由onReceivedData解析返回内容，
 * 并通过sendSuccessMessage或sendErrorMessage把结果发送到handler所在线程，
 * 在该线程回调onSuccess或onFailure
 * 
 */
public abstract class BaseJsonFetchHandler extends Handler implements NetFetcherImp.IFetchHandler {

	/**
	 * what 0 means success; any other what (-99 from callers for a server error, -100 from
	 * sendErrorMessage(Throwable)) carries the Throwable to onFailure.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			onSuccess(msg.obj);
		}
		else {
			onFailure((Throwable) msg.obj);
		}
	}

	/**
	 * 通知handler，请求返回结果。内容在调用线程中交给onReceivedData解析，它抛出的异常按请求错误处理
	 */
	@Override
	public void sendCompletedMessage(String content, String url) {
		try {
			onReceivedData(content);
		} catch (Exception e) {
			sendErrorMessage(e);
		}
	}

	/**
	 * 通知handler，出现异常
	 * 
	 * @param cause
	 */
	@Override
	public void sendErrorMessage(Throwable cause) {
		sendErrorMessage(-100, cause);
	}

	/**
	 * 以指定的错误码通知handler出现异常
	 * 
	 * @param code
	 * @param cause
	 */
	protected void sendErrorMessage(int code, Throwable cause) {
		sendMessage(obtainMessage(code, cause));
	}

	/**
	 * 通知handler解析成功，obj会交给onSuccess
	 * 
	 * @param obj
	 */
	protected void sendSuccessMessage(Object obj) {
		sendMessage(obtainMessage(0, obj));
	}

	/**
	 * 解析服务器返回的内容，并调用sendSuccessMessage或sendErrorMessage通知结果；不调用则不会有回调
	 * 
	 * @param content
	 * @throws Exception
	 */
	protected abstract void onReceivedData(String content) throws Exception;

	/**
	 * 成功时在handler所在线程回调
	 * 
	 * @param obj
	 *            sendSuccessMessage传入的对象
	 */
	protected abstract void onSuccess(Object obj);

	/**
	 * 失败时在handler所在线程回调，默认只打印异常堆栈
	 * 
	 * @param error
	 */
	protected void onFailure(Throwable error) {
		error.printStackTrace();
	}
}
