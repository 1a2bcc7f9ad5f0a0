/*
 * Sends the user-guide agreement for an auth code in the background and tells an
 * AgreeUserGuideHandler whether it was accepted. doInBackground keeps the AgreeUserGuide adapter
 * in mResult and returns null, so onPostExecute reads mResult instead of its parameter. Success
 * needs both a successful call and payload data that itself reports success, and onCompleted is
 * then called with null.
 */
package com.teltatro.lib.network.task;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.teltatro.lib.module.adapter.AbsResBaseAdapter;
import com.teltatro.lib.module.adapter.AgreeUserGuideAdapter;
import com.teltatro.lib.module.response.mart.AgreeUserGuide;
import com.teltatro.lib.network.handler.AgreeUserGuideHandler;

import java.util.concurrent.Executors;

/**
 * AgreeUserGuide
 */
public class HrOnAgreeUserGuideTask extends HrBaseAsyncTask<Void, Void, Void> {
	private AgreeUserGuide mAgreeUserGuid;
	/**
	 * Links the two AsyncTask steps: doInBackground writes it and onPostExecute reads it.
	 */
	private AgreeUserGuideAdapter mResult;

	public HrOnAgreeUserGuideTask(Context ctx, String authCode) {
		mAgreeUserGuid = new AgreeUserGuide(ctx, authCode);
	}

	public void executeTask(AgreeUserGuideHandler handler) {
		this.setHandler(handler);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.executeOnExecutor(Executors.newCachedThreadPool());
		else
			execute();
	}

	/**
	 * AsyncTask本體
	 */
	@Override
	protected AbsResBaseAdapter<Void> doInBackground(Void... params) {
		mResult = mAgreeUserGuid.execute(getUrl());

		return null;
	}

	/**
	 * 將結果回傳到回呼func，並且回到UI
	 */
	@Override
	protected void onPostExecute(
			AbsResBaseAdapter<Void> result) {
		if (getHandler() != null) {

			if (mResult.isSuccess()) {
				// A successful call whose data is null, or whose data reports no success, still
				// counts as a failure. It gets a fixed message asking the user to check the
				// network or contact support.
				if(mResult.getData() != null && mResult.getData().isSuccess()) {
					getHandler().onCompleted(null);	
				} else {
					getHandler().onFailed("授權失敗，請確認網路連線是否正常或是跟服務人員連繫");
				}
			} else {
				getHandler().onFailed(mResult.getMessage());
			}
		}
		// The loading view is hidden whether or not a handler was set.
		if (getLoadingView() != null
				&& getLoadingView().getVisibility() == View.VISIBLE) {
			getLoadingView().setVisibility(View.GONE);
		}
	}
}
