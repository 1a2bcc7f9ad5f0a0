package com.teltatro.lib.api.mart;

import android.content.Context;

import com.teltatro.lib.api.IApiBase;
import com.teltatro.lib.module.adapter.AuthTokenAdapter;
import com.teltatro.lib.network.mart.GetAuthToken;
import com.teltatro.lib.network.task.HrFbLoginTask;
import com.teltatro.lib.network.task.HrGetAuthToken;
import com.teltatro.lib.network.task.HrOnAgreeUserGuideTask;
import com.teltatro.lib.utils.HrDebug;

public class HrMartApi extends HrMartBase implements IApiBase {
	private static final long serialVersionUID = 6171438352720238721L;
	
	private static final String TOKEN_PATH = "/token";
	private static final String AGREEMENT_SIGN = "/portal/Agreement/";

	/**
	 * Holds the GetAuthToken built by the most recent auth() call.
	 */
	private GetAuthToken mGetToke;

	/**
	 * Built anew on every call, so each auth() sends the authCode, acct and accessToken it was
	 * given.
	 */
	private GetAuthToken getAuth(String authCode, String acct, String accessToken) {
		mGetToke = new GetAuthToken(authCode, acct, accessToken);
		return mGetToke;
	}

	@Override
	protected String getPath() {
		return "/api";
	}

	private String getAuthUrl() {
		return getUrl() + TOKEN_PATH;
	}

	private String getAgreementSignUrl() {
		return getUrl() + AGREEMENT_SIGN;
	}

	public AuthTokenAdapter auth(String authCode, String acct, String accessToken) {
		HrDebug.i("Market Auth Link:" + getAuthUrl());
		return getAuth(authCode, acct, accessToken).execute(getAuthUrl());
	}
	
	/**
	 * Only builds the task; the caller decides when to run it.
	 */
	public HrOnAgreeUserGuideTask onAgreeUserGuide(final Context ctx, String authCode) {
		HrOnAgreeUserGuideTask guideTask = new HrOnAgreeUserGuideTask(ctx, authCode);
		guideTask.setUrl(getAgreementSignUrl());
		return guideTask;
	}
	
	/**
	 * Posts to the same token URL as auth(), but through a task the caller executes.
	 */
	public HrFbLoginTask fbLogin(final Context ctx, String appKey, String authCode, String facebookToken) {
		HrFbLoginTask fbLogin = new HrFbLoginTask(ctx, appKey, authCode, facebookToken);
		fbLogin.setUrl(getAuthUrl());
		return fbLogin;
	}

	public HrGetAuthToken getLoginToken(final Context ctx, String appKey, String authCode) {
		HrGetAuthToken getUser = new HrGetAuthToken(ctx, appKey, authCode);
		getUser.setUrl(getAuthUrl());
		return getUser;
	}

}
