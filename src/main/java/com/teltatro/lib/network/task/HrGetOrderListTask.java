/*
 * Fetches one page of the user's order list on a background thread. The constructor keeps the
 * context, auth key and page number, and executeTask stores the handler and starts the task.
 * doInBackground builds a GetOrderList request and returns its adapter. There is no onPostExecute
 * override here, so HrBaseAsyncTask is left to deliver the adapter.
 */
package com.teltatro.lib.network.task;

import android.content.Context;
import android.os.Build;

import com.teltatro.lib.module.adapter.AbsResBaseAdapter;
import com.teltatro.lib.module.adapter.OrderListAdapter;
import com.teltatro.lib.module.result.OrderListResult;
import com.teltatro.lib.network.handler.GetOrderListHandler;
import com.teltatro.lib.network.mart.GetOrderList;

import java.util.concurrent.Executors;

/**
 * 取得訂單清單
 */
public class HrGetOrderListTask extends
		HrBaseAsyncTask<Void, Void, OrderListResult> {

	private String mAuthKey;

	/**
	 * The page number is passed unchanged to GetOrderList; no range check is done here.
	 */
	private int mPage;

	private Context mContext;

	public HrGetOrderListTask(Context ctx, String authKey, int page) {
		this.mContext = ctx;
		this.mAuthKey = authKey;
		this.mPage = page;
	}

	public void executeTask(GetOrderListHandler handler) {
		this.setHandler(handler);
		// On API 11 and later, a new cached pool keeps this request from waiting on the default
		// serial AsyncTask executor. Older releases use plain execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.executeOnExecutor(Executors.newCachedThreadPool());
		else
			execute();
	}

	/**
	 * AsyncTask本體
	 */
	@Override
	protected AbsResBaseAdapter<OrderListResult> doInBackground(Void... params) {
		GetOrderList getOrderList = new GetOrderList(mContext, mAuthKey, mPage);
		OrderListAdapter adapter = getOrderList.execute(getUrl());

		return adapter;
	}

}
