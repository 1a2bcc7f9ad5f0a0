/*
 * Background task that asks HrMartTranscationApi.getSurplus for the balance tied to the stored
 * context and app key, and returns the resulting SurplusRes.
 */
package com.teltatro.lib.network.task;

import android.content.Context;

import com.teltatro.lib.api.mart.HrMartTranscationApi;
import com.teltatro.lib.module.response.mart.SurplusRes;

public class HrUserBalance extends HrAsyncTask<Void, Void, SurplusRes> {
	private Context context;
	private String appKey;

	public HrUserBalance(Context ctx, String appKey) {
		this.context = ctx;
		this.appKey = appKey;

	}

	@Override
	protected SurplusRes doInBackground(Void... params) {
		SurplusRes surplusRes = new SurplusRes();
		HrMartTranscationApi transApi = new HrMartTranscationApi();
		surplusRes = transApi.getSurplus(context, appKey);
		return surplusRes;
	}

}
