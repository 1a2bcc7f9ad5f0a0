/*
 * Fetches the user's balance in a background task and passes it to a GetUserSurplusHandler.
 * doInBackground runs GetSurplus against getUrl and returns its adapter. onPostExecute forwards
 * the data on success or the message on failure. Unlike the other tasks here, it does not touch
 * the loading view when it finishes.
 */
package com.teltatro.lib.network.task;

import android.content.Context;
import android.os.Build;

import com.teltatro.lib.module.adapter.AbsResBaseAdapter;
import com.teltatro.lib.module.adapter.GetUserBlanceAdapter;
import com.teltatro.lib.module.result.TradingResult;
import com.teltatro.lib.network.handler.GetUserSurplusHandler;
import com.teltatro.lib.network.mart.GetSurplus;

import java.util.concurrent.Executors;

/**
 * 取得使用者購物幣
 */
public class HrGetUserSurplusTask extends
		HrBaseAsyncTask<Void, Void, TradingResult> {

	private String mAuthKey;

	private Context mContext;

	public void executeTask(GetUserSurplusHandler handler) {
		this.setHandler(handler);
		// On API 11 and later the task runs on its own cached thread pool instead of the default
		// serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.executeOnExecutor(Executors.newCachedThreadPool());
		else
			execute();
	}

	public HrGetUserSurplusTask(Context ctx, String authKey) {
		this.mContext = ctx;
		this.mAuthKey = authKey;
	}

	/**
	 * AsyncTask本體
	 */
	@Override
	protected AbsResBaseAdapter<TradingResult> doInBackground(Void... params) {
		GetSurplus getSurplus = new GetSurplus(mContext, mAuthKey);
		GetUserBlanceAdapter adapter = getSurplus.execute(getUrl());

		return adapter;
	}

	/**
	 * 將結果回傳到回呼func，並且回到UI
	 */
	@Override
	protected void onPostExecute(AbsResBaseAdapter<TradingResult> result) {
		// Without a handler the result is dropped, and the loading view is left as it is.
		if (getHandler() != null) {
			if (result.isSuccess()) {
				getHandler().onCompleted(result.getData());
			} else
				getHandler().onFailed(result.getMessage());
		}
	}
}
