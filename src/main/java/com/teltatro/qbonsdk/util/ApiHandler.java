/*
 * Turns raw replies from the request layer into subclass callbacks, acting only while the activity
 * exists and is not finishing. A reply parsed by Gson with code "200" passes its raw text to
 * onSuccess; any other code, or a failed parse, passes the parsed BaseResponse to onFail. A failed
 * connection closes the fragment's progress bar and shows a dialog whose button runs
 * onConnectFailListener.
 */
package com.teltatro.qbonsdk.util;

import android.app.Activity;

import com.google.gson.Gson;
import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.fragment.BaseFragment;
import com.teltatro.qbonsdk.solomo.IBaseRequestCallback;
import com.teltatro.qbonsdk.solomo.data.BaseResponse;

/**
 * 公开给开发者去实现查询结果的接口
 * 
 */
public abstract class ApiHandler implements IBaseRequestCallback {

	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAIL = RESULT_SUCCESS + 1;
	public static final int RESULT_PARSE_FAIL = RESULT_FAIL + 1;
	public static final int CONNECT_FAIL = RESULT_PARSE_FAIL + 1;

	public static final String RESPONSE_SUCCESS = "ok";

	/**
	 * fragment may be null when the handler is used from a plain activity; the methods below
	 * branch on it.
	 */
	Activity activity;
	BaseFragment fragment;

	public ApiHandler(Activity activity, BaseFragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	public abstract void onSuccess(String response);

	public abstract void onFail(BaseResponse base);

	/**
	 * Empty here, so confirming the connect-failure dialog does nothing more unless a subclass
	 * overrides it.
	 */
	protected void onConnectFailListener() {

	}

	/**
	 * Without a fragment the user is logged out through Model before the notice is shown; with
	 * one, only the progress bar is closed and the button does nothing.
	 */
	protected void doInvaildToken(String message) {

		if (fragment == null) {
			Model.getInstance().logout(activity);
			noVaild(message, null);
		} else {
			fragment.dismissProgressBar();
			noVaild(message, new CustomDialog.IDialogBack() {
				@Override
				public void onclick() {
				}
			});
		}
	}

	/**
	 * Never returns null: a Gson exception or a null result is replaced by a new BaseResponse
	 * whose message and detail carry the parse-fail text.
	 */
	private BaseResponse parseResponse(String response) {

		BaseResponse base = null;

		try {
			Gson gson = new Gson();
			base = gson.fromJson(response, BaseResponse.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (base == null) {
			base = new BaseResponse();
			base.setMessage(activity.getString(R.string.qbon_connect_parse_fail));
			base.setDetail(activity.getString(R.string.qbon_connect_parse_fail));
		}

		return base;
	}

	/**
	 * A null callback makes the confirm button just close the dialog.
	 */
	private void noVaild(String message, final CustomDialog.IDialogBack callback) {

		CustomDialog dialog = new CustomDialog(activity);

		dialog.setCancelable(false);// 强制登入
		dialog.setMessage(message);
		dialog.setPositive(activity.getString(R.string.qbon_confirm_text), callback);
		dialog.showDialog();
	}

	@Override
	public void onConnectSuccess(String response) {

		// 链接成功时activity要存在同时不能为已经执行destroy方法
		if ((activity != null) && (!activity.isFinishing())) {

			BaseResponse br = parseResponse(response);

			String code = br.getCode();

			if ("3014".equals(code) || "3013".equals(code)) {
				onFail(br);
			} else if (String.valueOf(200).equals(code)) {
				onSuccess(response);
			} else {
				onFail(br);
			}
		}
	}

	@Override
	public void onConnectFail(String message, String detail) {

		if ((activity != null) && (!activity.isFinishing())) {

			// 有可能被用到fragment中让其dimiss 先判断是否为空 （不为空为fragment调用）
			if (fragment != null) {
				fragment.dismissProgressBar();
			}

			CustomDialog dialog = new CustomDialog(activity);
			dialog.setMessage(activity.getString(R.string.qbon_connect_fail));
			dialog.setPositive(activity.getString(R.string.qbon_confirm_text), new CustomDialog.IDialogBack() {
				@Override
				public void onclick() {
					onConnectFailListener();
				}
			});

			dialog.showDialog();
		}
	}
}
