/*
 * Runs a generic payment request on a background thread and reports the outcome to a handler on
 * the UI thread. executeTask stores the handler and then starts the task. doInBackground passes
 * getUrl to the stored billing object and returns the parsed adapter. onPostExecute sends a
 * success to onRedirect when a redirect URL is set, sends other successes to onCompleted and
 * failures to onFailed, and then hides the loading view if it is showing.
 */
package com.teltatro.lib.network.task;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.teltatro.lib.module.adapter.AbsResBaseAdapter;
import com.teltatro.lib.module.adapter.ResParserAdapter;
import com.teltatro.lib.module.result.TradingResult;
import com.teltatro.lib.network.handler.IHrTaskHandler;
import com.teltatro.lib.network.handler.PhoneBillHandler;
import com.teltatro.lib.network.mart.AbsMartPost;

import java.util.concurrent.Executors;

public class HrGeneralPayTask<Paymethod extends AbsMartPost<Request, Adapter>, Request, Handler extends IHrTaskHandler<TradingResult>, Adapter extends ResParserAdapter<TradingResult>, Result>
		extends HrBaseAsyncTask<Void, Void, TradingResult> {

	/**
	 * Payment request object; its execute call does the network round trip and returns the parsed
	 * adapter.
	 */
	private Paymethod mBilling;
	/**
	 * Redirect target. While it is null, a successful result goes to onCompleted instead of
	 * onRedirect.
	 */
	private String mUrl;

	protected String getRedirectUrl() {
		return mUrl;
	}

	public HrGeneralPayTask(Context ctx, String authKey, String itemName,
			int amount, String appPackageName, String appVersionCode) {
	}

	public void executeTask(Handler handler) {
		this.setHandler(handler);
		// On API 11 and later the task runs on its own cached thread pool, so it does not queue
		// behind other AsyncTasks on the default serial executor. Earlier releases fall back to
		// plain execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.executeOnExecutor(Executors.newCachedThreadPool());
		else
			execute();
	}

	/**
	 * AsyncTask本體
	 */
	@Override
	protected Adapter doInBackground(Void... params) {
		Adapter resAdapter = mBilling.execute(getUrl());
		return resAdapter;
	}

	/**
	 * 將結果回傳到回呼func，並且回到UI
	 */
	@Override
	protected void onPostExecute(AbsResBaseAdapter<TradingResult> result) {
		if (getHandler() != null) {
			// A redirect needs both success and a non-null URL. The handler is then cast to
			// PhoneBillHandler, so the handler passed in must be one whenever a redirect can
			// occur.
			if (result.isSuccess() && getRedirectUrl() != null) {
				((PhoneBillHandler) getHandler()).onRedirect(getRedirectUrl());
			} else if (result.isSuccess()) {
				getHandler().onCompleted(result.getData());
			} else
				getHandler().onFailed(result.getMessage());
		}
		// The loading view is hidden whether or not a handler was set.
		if (getLoadingView() != null
				&& getLoadingView().getVisibility() == View.VISIBLE)
			getLoadingView().setVisibility(View.GONE);
	}

}
