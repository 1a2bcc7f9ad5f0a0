/*
 * Handles member-account calls against the auth host under "/member". info and refresh run their
 * requests synchronously. logout clears local preferences and then calls the server, while
 * changePassword returns an unexecuted task. In the Formal environment every URL is built with
 * getUrls (https); otherwise getUrl (http) is used. The auth key comes from the constructor, and
 * the token from the constructor or setToken.
 */
package com.teltatro.lib.api.teltatro;

import android.content.Context;

import com.teltatro.lib.HrConfig;
import com.teltatro.lib.module.response.member.MemberRes;
import com.teltatro.lib.network.member.DoLogout;
import com.teltatro.lib.network.member.GetMemoryInfo;
import com.teltatro.lib.network.member.RefreshToken;
import com.teltatro.lib.network.task.HrChangePasswordTask;
import com.teltatro.lib.utils.HrPreferences;

import java.io.IOException;

public class HrMemberApi extends HrApiBase {

	private static final long serialVersionUID = 3486432376568838048L;

	private static final String REQ_FACEBOOK = "/fbLogin";
	private static final String REQ_ME = "/me";
	private static final String REQ_STATUS = "/status";
	private static final String REQ_LOGOUT = "/logout";
	private static final String REQ_CHANGE = "/changePassword";

	private String mAuthKey = "";
	private String mToken = "";
	/**
	 * Both are created lazily on first use with the token current at that moment. A later setToken
	 * does not reach an instance that already exists.
	 */
	private RefreshToken mRefresh;
	private DoLogout mLogout;

	public HrMemberApi(String authKey) {
		mAuthKey = authKey;
	}

	public HrMemberApi(String authKey, String token) {
		mAuthKey = authKey;
		mToken = token;
	}

	private RefreshToken getRefreshToken() {
		if (mRefresh == null) {
			mRefresh = new RefreshToken(mAuthKey, mToken);
		}
		return mRefresh;
	}

	/**
	 * ctx is used only when the instance is first created; later calls reuse that instance.
	 */
	private DoLogout getLogout(Context ctx) {
		if (mLogout == null) {
			mLogout = new DoLogout(mAuthKey, mToken, ctx);
		}
		return mLogout;
	}

	@Override
	protected String getPath() {
		return "/member";
	}

	private String getMeUrl() {
		// For example, in Formal this gives getUrls() + "/me", i.e. the https host, version and
		// "/member/me".
		String meUrl = HrConfig.SDK_ENV.equals(HrConfig.SdkEnv.Formal) ? getUrls() + REQ_ME : getUrl() + REQ_ME;
		return meUrl;
	}

	private String getRefreshUrl() {
		String refreshUrl = HrConfig.SDK_ENV.equals(HrConfig.SdkEnv.Formal) ? getUrls() + REQ_STATUS : getUrl() + REQ_STATUS;
		return refreshUrl;
	}

	private String getLogoutUrl() {
		String logoutUrl = HrConfig.SDK_ENV.equals(HrConfig.SdkEnv.Formal) ? getUrls() + REQ_LOGOUT : getUrl() + REQ_LOGOUT;
		return logoutUrl;

	}

	private String getChangePasswordUrl() {
		String changeUrl = HrConfig.SDK_ENV.equals(HrConfig.SdkEnv.Formal) ? getUrls() + REQ_CHANGE : getUrl() + REQ_CHANGE;
		return changeUrl;
	}
	
	public String getFacebookUrl() {
		String facebookUrl = HrConfig.SDK_ENV.equals(HrConfig.SdkEnv.Formal) ? getUrls() + REQ_FACEBOOK : getUrl() + REQ_FACEBOOK;
		return facebookUrl;
	}

	/**
	 * A new request is built on each call, so it always sends the current mToken.
	 */
	public MemberRes info() throws IOException {
		GetMemoryInfo memory = new GetMemoryInfo(mAuthKey, mToken);
		return memory.execute(getMeUrl());
	}

	/**
	 * Returns only the data field of the status response.
	 */
	public String refresh() throws IOException {
		return getRefreshToken().execute(getRefreshUrl()).getData();
	}

	public boolean logout(Context ctx) throws IOException {
		// Local logout runs first, so it happens even when the network request throws.
		HrPreferences.logout(ctx);
		return getLogout(ctx).execute(getLogoutUrl());
	}

	/**
	 * Clears local state only; the server is not contacted.
	 */
	public void clearInfo(Context ctx) {
		HrPreferences.logout(ctx);
	}

	/**
	 * The passwords are handed to the task, which the caller must execute.
	 */
	public HrChangePasswordTask changePassword(Context ctx, String oriPassword, String newPassword) {
		HrChangePasswordTask changePwd = new HrChangePasswordTask(ctx, mAuthKey, mToken, oriPassword, newPassword);
		changePwd.setUrl(getChangePasswordUrl());
		return changePwd;
	}

	public void setToken(String token) {
		mToken = token;
	}
	
}
