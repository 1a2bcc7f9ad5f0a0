/*
 * Fetches one page of the user's purchase list on a background thread. The constructor keeps the
 * context, auth key and page, and executeTask stores the handler and starts the task.
 * doInBackground runs a GetPurchaseList request against getUrl and returns the adapter. There is
 * no onPostExecute override here, so HrBaseAsyncTask is left to deliver the result.
 */
package com.teltatro.lib.network.task;

import android.content.Context;
import android.os.Build;

import com.teltatro.lib.module.adapter.AbsResBaseAdapter;
import com.teltatro.lib.module.adapter.PurchaseListAdapter;
import com.teltatro.lib.module.result.PurchaseListResult;
import com.teltatro.lib.network.handler.GetPurchaseListHandler;
import com.teltatro.lib.network.mart.GetPurchaseList;

import java.util.concurrent.Executors;

/**
 * 取得購買清單
 */
public class HrGetPurchaseListTask extends
		HrBaseAsyncTask<Void, Void, PurchaseListResult> {

	private String mAuthKey;

	private int mPage;

	private Context mContext;

	public HrGetPurchaseListTask(Context ctx, String authKey, int page) {
		this.mContext = ctx;
		this.mAuthKey = authKey;
		this.mPage = page;
	}

	public void executeTask(GetPurchaseListHandler handler) {
		this.setHandler(handler);
		// On API 11 and later, a fresh cached pool lets this task run without queueing on the
		// shared serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.executeOnExecutor(Executors.newCachedThreadPool());
		else
			execute();
	}

	/**
	 * AsyncTask本體
	 */
	@Override
	protected AbsResBaseAdapter<PurchaseListResult> doInBackground(
			Void... params) {
		// The request is rebuilt on each run from the stored context, key and page. It is then
		// executed as a blocking call on this worker thread.
		GetPurchaseList getOrderList = new GetPurchaseList(mContext, mAuthKey,
				mPage);
		PurchaseListAdapter adapter = getOrderList.execute(getUrl());

		return adapter;
	}

}
