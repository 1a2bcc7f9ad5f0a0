/*
 * Background task that sends a card id and password, together with the auth key, app package name,
 * version code and client id, to HrMartTranscationApi.useMyCard and yields the MyCardRes it
 * returns. All inputs are captured in the constructor and only read later on the worker thread, so
 * they must be supplied before the task runs.
 */
package com.teltatro.lib.network.task;

import android.content.Context;

import com.teltatro.lib.api.mart.HrMartTranscationApi;
import com.teltatro.lib.module.response.mart.MyCardRes;

public class HrUseMyCard extends HrAsyncTask<Void, Void, MyCardRes> {

	private Context mContext;
	private String mAuthKey;
	private String mCardId;
	private String mCardPw;
	private String mAppPackageName;
	private String mAppVersionCode;
	private String mClientId;

	public HrUseMyCard(Context ctx, String authKey, String cardId, String cardPassword,
			String appPackageName, String appVersionCode, String clientId) {
		this.mContext = ctx;
		this.mAuthKey = authKey;
		this.mCardId = cardId;
		this.mCardPw = cardPassword;
		this.mAppPackageName = appPackageName;
		this.mAppVersionCode = appVersionCode;
		this.mClientId = clientId;
	}

	@Override
	protected MyCardRes doInBackground(Void... params) {
		MyCardRes myCardRes = new MyCardRes();
		HrMartTranscationApi transApi = new HrMartTranscationApi();
		// The API result replaces the empty MyCardRes created above.
		myCardRes = transApi.useMyCard(mContext, mAuthKey, mCardId, mCardPw, mAppPackageName,
				mAppVersionCode, mClientId);
		return myCardRes;
	}
}
