/*
 * Runs one HTTP POST through the shared CNetHttpTransfer and passes the outcome to subclass hooks.
 * A subclass sets url, and setUploadParam supplies the body fields. req() encodes those fields
 * with PHttpRequest, starts the transfer and keeps its session id. The MessageHandler listeners
 * act only on events for that id: an error with a nonzero code calls onFailed(-100), and
 * completion cancels the transfer, then parses the bytes gathered in bufferData into a
 * PHttpResponse for onSuccess.
 */
package com.nd.push.action;

import android.content.Context;
import android.util.Log;

import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;
import com.nd.push.https.PHttpRequest;
import com.nd.push.https.PHttpResponse;

import java.util.Map;

/**
 * 网络数据请求抽象类
 *
 */
public abstract class PBaseAct {
	protected Context ctx;
	protected MessageHandler mHandler = null;
	/**
	 * The transfer engine fills this buffer during req(), and it is read only after the completion
	 * event for the same session.
	 */
	private BufferData bufferData = new BufferData();
	/**
	 * Stays -1 until req() runs, so the listeners ignore events that belong to any other session.
	 */
	private int reqSession = -1;
	protected String url = null;
	protected  String TAG=null;
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            应用Context
	 */
	public PBaseAct(Context context) {
		ctx = context;
		TAG = this.getClass().getSimpleName();
		iniNetHandler();
	}

	/**
	 * http 处理句柄，彻底关闭网络数据请求后的回调句柄
	 */
	protected void iniNetHandler() {
		mHandler = new MessageHandler();
		mHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {

			@Override
			public void onBuildConnect(int sessionId, int errorCode) {
				// A nonzero error code on this request's session reports failure with the fixed
				// code -100.
				if (sessionId == reqSession && errorCode != 0) {
					onFailed(-100);
				}
			}
		});
		mHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {

			@Override
			public void onProcessError(int sessionId, int errorCode,
					Exception e) {
				if (sessionId == reqSession && errorCode != 0) {
					onFailed(-100);
				}
			}
		});
		mHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {

			@Override
			public void onProcessComplete(int sessionId, int errorCode) {
				if (sessionId == reqSession) {
					completeRequest();
				}
			}
		});
	}

	/**
	 * 彻底关闭网络数据请求后，进行回调处理
	 */
	private void completeRequest() {
		// The session is cancelled before parsing, so the engine releases it before the parsed
		// result reaches onSuccess.
		closeHTTP();
		Success(bufferData);
	}

	/**
	 * 彻底关闭网络数据请求
	 */
	public void closeHTTP() {
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(reqSession,
					mHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 网络请求动作
	 */
	public void req() {
		// Without a url only an error is logged: no request starts and neither onSuccess nor
		// onFailed runs, so a subclass must set url before req().
		if (url == null) {
			Log.e(TAG, "url is null");
		} else
			reqSession = CNetHttpTransfer.getInstance().netPostGetData(url,
					setReqParam(), bufferData, null, mHandler, ctx);
	}

	/**
	 * 设置请求数据体格式
	 * 
	 * @return 输出请求数据体
	 */
	private byte[] setReqParam() {
		PHttpRequest httpRequestHead = new PHttpRequest();
		return httpRequestHead.getHttpRequestData(setUploadParam());
	}

	/**
	 * 解析网络返回数据
	 * 
	 * @param bufferData
	 *            网络数据请求返回数据
	 */
	protected void Success(BufferData bufferData) {
		Log.d(TAG,"Prasing Data");
		PHttpResponse response = new PHttpResponse(bufferData.getByteBuffer());
		onSuccess(response);
	}

	/**
	 * 数据请求错误具体代码，由子类实现
	 * 
	 * @param err 错误码
	 */
	protected abstract void onFailed(int err);

	/**
	 * 解析返回数据，由子类实现
	 * 
	 * @param resp 服务器返回数据
	 */
	protected abstract void onSuccess(PHttpResponse resp);

	/**
	 * 数据请求需要上传的参数集合，由子类实现
	 * 
	 * @return 参数的键值对的集合
	 */
	protected abstract Map<String, String> setUploadParam();
}
