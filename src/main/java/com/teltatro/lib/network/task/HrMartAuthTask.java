/*
 * Signs the user into the market. It first loads member info with the stored token, then exchanges
 * the market auth code, account id and token for a market access token. Each failed step clears
 * the login through HrPreferences.logout and returns early with that step's status. On success the
 * account and access token are saved. The final status becomes Correct or NonAgreeUserGuide,
 * depending on whether the user guide has been accepted.
 */
package com.teltatro.lib.network.task;

import android.content.Context;

import com.teltatro.lib.api.teltatro.HrMemberApi;
import com.teltatro.lib.api.mart.HrMartApi;
import com.teltatro.lib.module.adapter.AuthTokenAdapter;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.member.MemberRes;
import com.teltatro.lib.utils.HrDebug;
import com.teltatro.lib.utils.HrPreferences;

import java.io.IOException;

/**
 * 授權取得AuthToken資料
 */
public class HrMartAuthTask extends HrAsyncTask<Void, Void, AuthTokenAdapter> {

	private String mAuthCode = "";
	private String mToken = "";
	private String mAppKey = "";
	private Context mContext;

	public HrMartAuthTask(Context ctx, String marketAuthCode, String teltatroAppKey) {
		this.mContext = ctx;
		this.mAuthCode = marketAuthCode;
		// The token is read once, at construction. The same token is used for both the member
		// lookup and the market auth call.
		this.mToken = HrPreferences.getToken(ctx);
		this.mAppKey = teltatroAppKey;
	}

	/**
	 * AsyncTask本體
	 */
	@Override
	protected AuthTokenAdapter doInBackground(Void... params) {
		AuthTokenAdapter authResult = new AuthTokenAdapter();
		try {
			// 會員資料取得
			MemberRes member = getMemberName();
			if (!member.getStatus().equals(HrHttpStatus.Correct)) {
				authResult.setStatus(member.getStatus());
				Logout();
				return authResult;
			}
			String account = member.getData().getId();
			// An empty id is treated as missing member data, and it also logs the user out.
			if (account.equals("")) {
				authResult.setStatus(HrHttpStatus.NoMemberData);
				Logout();
				return authResult;
			}

			HrMartApi marketApi = new HrMartApi();

			HrDebug.i("Get Market AccessToken");
			// The adapter returned by auth replaces the initial one. From here on, its status and
			// data are what callers receive.
			authResult = marketApi.auth(mAuthCode, account, mToken);
			if (!authResult.isSuccess()) {
				Logout();
				return authResult;
			}

			HrDebug.i("Market AccessToken received");

			HrPreferences.setAcct(mContext, account);
			HrPreferences.setAccessToken(mContext, authResult.getData()
					.getToken(), authResult.getData().getUser());

			// The status is set after saving, so a user who has not accepted the guide still has
			// the token stored but gets NonAgreeUserGuide.
			if(!authResult.getData().isAgreeUserGuide()) {
				authResult.setStatus(HrHttpStatus.NonAgreeUserGuide);
			}  else {
				authResult.setStatus(HrHttpStatus.Correct);
			}
		} catch (IOException e) {
			HrDebug.e(e);
		}
		return authResult;
	}

	private MemberRes getMemberName() throws IOException {
		HrDebug.i("Get Member Infomation");
		HrMemberApi memberApi = new HrMemberApi(mAppKey, mToken);

		return memberApi.info();
	}

	private void Logout() {
		HrPreferences.logout(mContext);
	}
}
