/*
 * Runs a MyCard payment off the UI thread and reports it to a MyCardBillingHandler. The
 * constructor builds the UseMyCardBilling request. doInBackground executes it against getUrl and
 * keeps the returned message as a redirect URL when it contains "mycard" in any case.
 * onPostExecute sends a success to onRedirect when that URL is set, sends other successes to
 * onCompleted and failures to onFailed, and then hides the loading view.
 */
package com.teltatro.lib.network.task;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.teltatro.lib.module.adapter.AbsResBaseAdapter;
import com.teltatro.lib.module.adapter.MyCardAdapter;
import com.teltatro.lib.module.config.HrMyCardBillingType;
import com.teltatro.lib.module.result.TradingResult;
import com.teltatro.lib.network.handler.MyCardBillingHandler;
import com.teltatro.lib.network.mart.UseMyCardBilling;

import java.util.concurrent.Executors;

/**
 * 使用MyCard付款
 */
public class HrMyCardBillingTask extends
		HrBaseAsyncTask<Void, Void, TradingResult> {

	private UseMyCardBilling mBilling;

	/**
	 * Written only in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute after
	 * doInBackground returns, so the UI side sees the value.
	 */
	private String mUrl;

	protected String getRedirectUrl() {
		return mUrl;
	}

	public HrMyCardBillingTask(Context ctx, String authKey,
			HrMyCardBillingType type, int amount, String appPackageName,
			String appVersionCode) {
		mBilling = new UseMyCardBilling(ctx, authKey, type, amount,
				appPackageName, appVersionCode);
	}

	public void executeTask(MyCardBillingHandler handler) {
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
	protected AbsResBaseAdapter<TradingResult> doInBackground(Void... params) {
		MyCardAdapter resAdapter = mBilling.execute(getUrl());

		// The message doubles as the redirect target. For example, a URL on a mycard host is
		// stored, but plain error text is not. getMessage must be non-null here.
		if (resAdapter.getMessage().toLowerCase().contains("mycard")) {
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
			// A redirect is reported only on success. A failed result whose message contains
			// "mycard" still goes to onFailed.
			if (result.isSuccess() && getRedirectUrl() != null) {
				((MyCardBillingHandler) getHandler())
						.onRedirect(getRedirectUrl());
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
