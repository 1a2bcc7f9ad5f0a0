/*
 * Base for mart POST calls that shares the redirect re-auth steps of the GET base and adds a
 * one-shot refresh flag. The flag forces a re-auth even without a redirect. isMartAuthExpired
 * checks the stored access flag against a 12-minute window, so a caller can test expiry, set the
 * flag and then validate. Subclasses call init, then loop on invoke until isOverInvoke reports
 * HTTP 200 or the repeat limit.
 */
package com.teltatro.lib.network.mart;

import android.content.Context;

import com.teltatro.lib.HrClient;
import com.teltatro.lib.api.mart.HrMartApi;
import com.teltatro.lib.module.adapter.AuthTokenAdapter;
import com.teltatro.lib.module.response.member.MemberRes;
import com.teltatro.lib.network.AbsPostNet;
import com.teltatro.lib.utils.HrPreferences;
import com.teltatro.lib.utils.HrTime;

import java.io.IOException;

import org.apache.http.HttpStatus;

abstract public class AbsMartPost <Request, Result> extends AbsPostNet <Request, Result> {
	private String		mAuthCode;
	private Context		mContext;
	private MemberRes	mMember;
	/**
	 * Set by setRefreshFlag and cleared by the next isMartAuthValidated call, so each set forces
	 * one auth request.
	 */
	private boolean		mNeedRefresh = false;
	
	protected void setRefreshFlag(boolean needRefresh) {
		this.mNeedRefresh = needRefresh;
	}
	
	protected Context getContext() {
		return this.mContext;
	}
	
	protected String getAuthCode() {
		return this.mAuthCode;
	}
	
	protected MemberRes getMember() {
		return this.mMember;
	}
	
	protected void init(Context ctx, String authCode) {
		this.mContext		= ctx;
		this.mAuthCode		= authCode;
	}

	protected boolean isMartAuthValidated() {
		boolean isValidated = true;
		
		// For example, a 200 reply with the flag set still triggers auth; the flag is cleared
		// first, so a failed auth is not retried on the next check unless the flag is set again.
		if (this.getHttpCode() == 302 || this.getHttpCode() == 301  || this.mNeedRefresh) {
			this.mNeedRefresh	= false;

			isValidated	= false;
			
			HrMartApi marketApi = new HrMartApi();
			AuthTokenAdapter token = marketApi.auth(this.getAuthCode(), HrPreferences.getAcct(this.getContext()), HrPreferences.getToken(this.getContext()));
			
			if (token.isSuccess()) {
				isValidated	= true;
				HrPreferences.setAccessToken(this.getContext(), token.getData().getToken(), token.getData().getUser());
			}
		} 
			
		
		return isValidated;		
	}

	protected void setMemberInfoFromTeltatroServer() throws IOException {
		HrClient client			= HrClient.getInstance(this.getAuthCode());
		// No token is set on the member client here before info(), unlike the GET base.
		this.mMember				= client.getMember(this.mContext).info();
	}

	protected boolean isMartAuthExpired() {
		return HrTime.isExpiredByMinute(HrPreferences.getAccessFlag(this.getContext()), 12);
	}
	
	protected boolean isOverInvoke() {
		return (this.getHttpCode() == HttpStatus.SC_OK || this.isOverRepeateTime());
		
	}
	
	abstract public Result execute(String uri);
}
