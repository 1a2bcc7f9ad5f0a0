/*
 * Runs a HappyGo bill payment in the background and reports it to a HappyGoHandler. The
 * constructor builds the UseHappyGoBill request from the item name, amount and app details.
 * doInBackground executes it against getUrl and keeps the message as a redirect URL when
 * HappyGoAdapter.isRedirect accepts it. onPostExecute chooses onRedirect, onCompleted or onFailed
 * from that URL and the success flag, and then hides the loading view.
 */
package com.teltatro.lib.network.task;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.teltatro.lib.module.adapter.AbsResBaseAdapter;
import com.teltatro.lib.module.adapter.HappyGoAdapter;
import com.teltatro.lib.module.result.TradingResult;
import com.teltatro.lib.network.handler.HappyGoHandler;
import com.teltatro.lib.network.mart.UseHappyGoBill;

import java.util.concurrent.Executors;

public class HrUseHappyGoBillTask extends
		HrBaseAsyncTask<Void, Void, TradingResult> {

	private UseHappyGoBill mBilling;

	/**
	 * Stays null unless doInBackground finds a redirect message. onPostExecute reads it after
	 * doInBackground has returned.
	 */
	private String mUrl;

	protected String getRedirectUrl() {
		return mUrl;
	}

	public HrUseHappyGoBillTask(Context ctx, String authKey, String itemName,
			int amount, String appPackageName, String appVersion) {
		mBilling = new UseHappyGoBill(ctx, authKey, itemName, amount,
				appPackageName, appVersion);
	}

	public void executeTask(HappyGoHandler handler) {
		this.setHandler(handler);
		// On API 11 and later the task runs on its own cached thread pool instead of the default
		// serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.executeOnExecutor(Executors.newCachedThreadPool());
		else
			execute();
	}

	/**
	 * AsyncTask本體
	 */
	@Override
	protected AbsResBaseAdapter<TradingResult> doInBackground(Void... params) {
		HappyGoAdapter resAdapter = mBilling.execute(getUrl());

		// Whether the message is a redirect URL is decided by HappyGoAdapter.isRedirect from the
		// message text alone.
		if (HappyGoAdapter.isRedirect(resAdapter.getMessage())) {
			mUrl = resAdapter.getMessage();
		}
		return resAdapter;
	}

	/**
	 * 將結果回傳到回呼func，並且回到UI
	 */
	@Override
	protected void onPostExecute(AbsResBaseAdapter<TradingResult> result) {
		if (getHandler() != null) {
			// A success with a stored URL goes to onRedirect through a HappyGoHandler cast. A
			// success without one goes to onCompleted.
			if (result.isSuccess() && getRedirectUrl() != null) {
				((HappyGoHandler) getHandler()).onRedirect(getRedirectUrl());
			} else if (result.isSuccess()) {
				getHandler().onCompleted(result.getData());
			} else
				getHandler().onFailed(result.getMessage());
		}
		if (getLoadingView() != null
				&& getLoadingView().getVisibility() == View.VISIBLE)
			getLoadingView().setVisibility(View.GONE);
	}

}
