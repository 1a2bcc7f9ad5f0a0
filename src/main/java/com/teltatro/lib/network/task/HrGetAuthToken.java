/*
 * Gets member login data for an app key and auth code off the UI thread, but only when a stored
 * SSO flag or token exists. doInBackground reads both values from HrPreferences. If both are
 * empty, it marks the result NotLogin without any network call. Otherwise it runs GetLoginToken
 * against getUrl and counts a non-empty uid as success. onPostExecute then routes NotLogin,
 * success and failure to the matching handler callback and hides the loading view.
 */
package com.teltatro.lib.network.task;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.teltatro.lib.module.adapter.AbsResBaseAdapter;
import com.teltatro.lib.module.adapter.GetLoginTokenAdapter;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.result.MemberResult;
import com.teltatro.lib.network.handler.GetLoginTokenHandler;
import com.teltatro.lib.network.mart.GetLoginToken;
import com.teltatro.lib.utils.HrPreferences;

import java.util.concurrent.Executors;

/**
 * 授權取得AuthToken資料
 */
public class HrGetAuthToken extends HrBaseAsyncTask<Void, Void, MemberResult> {

	private String mAuthCode;

	private String mAppKey;

	private Context mContext;

	public HrGetAuthToken(Context ctx, String appKey, String authCode) {
		this.mContext = ctx;
		this.mAuthCode = authCode;
		this.mAppKey = appKey;
	}

	/**
	 * The handler must be set before the task starts, because onPostExecute reads it. The version
	 * check gives the task its own cached pool instead of the shared serial executor.
	 */
	public void executeTask(GetLoginTokenHandler handler) {
		setHandler(handler);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.executeOnExecutor(Executors.newCachedThreadPool());
		else
			execute();
	}

	/**
	 * AsyncTask本體
	 */
	@Override
	protected AbsResBaseAdapter<MemberResult> doInBackground(Void... params) {
		GetLoginTokenAdapter result = new GetLoginTokenAdapter();
		String ssoFlag = HrPreferences.getFlag(mContext);
		String ssoToken = HrPreferences.getToken(mContext);
		// 先判斷有無資訊可Refresh
		if ("".equals(ssoFlag) && "".equals(ssoToken)) {
			// The refresh is skipped only when the flag and the token are both empty strings. If
			// either one has a value, the request is sent.
			result.setStatus(HrHttpStatus.NotLogin);
		} else {
			GetLoginToken token = new GetLoginToken(mContext, mAppKey,
					mAuthCode);
			MemberResult member = token.execute(getUrl());
			// An empty uid counts as a failed refresh and gets a fixed failure message instead of
			// the server's.
			if (!"".equals(member.getUid())) {
				result.setMember(member);
				result.setStatus(HrHttpStatus.Correct);
			} else {
				result.setStatus(HrHttpStatus.Fail);
				result.setMessage("Refresh Fail!");
			}
		}

		return result;
	}

	/**
	 * 將結果回傳到回呼func，並且回到UI
	 */
	@Override
	protected void onPostExecute(AbsResBaseAdapter<MemberResult> result) {
		if (getHandler() != null) {
			GetLoginTokenHandler handler = (GetLoginTokenHandler) getHandler();
			// This cast holds because doInBackground always returns a GetLoginTokenAdapter.
			// NotLogin is checked first, so it takes precedence over the success and failure
			// branches.
			GetLoginTokenAdapter adapter = (GetLoginTokenAdapter) result;
			if (adapter.isNotLogin())
				handler.onNotLogin();
			else if (result.isSuccess()) {
				getHandler().onCompleted(result.getData());
			} else
				getHandler().onFailed(result.getMessage());
		}
		if (getLoadingView() != null
				&& getLoadingView().getVisibility() == View.VISIBLE)
			getLoadingView().setVisibility(View.GONE);
	}

}
