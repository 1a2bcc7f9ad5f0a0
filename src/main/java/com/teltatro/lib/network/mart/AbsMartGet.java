/*
 * Base for mart GET calls that keeps the context, auth code, a saved access token and member info
 * across the retry passes of one call. Subclasses call init first, then loop: invoke the request,
 * ask isMartAuthValidated whether the reply was a 301 or 302 redirect, and on a redirect fetch a
 * fresh token through HrMartApi and store it in HrPreferences. isOverInvoke ends the loop on HTTP
 * 200 or when the base class reports too many repeats.
 */
package com.teltatro.lib.network.mart;

import android.content.Context;

import com.teltatro.lib.HrClient;
import com.teltatro.lib.api.mart.HrMartApi;
import com.teltatro.lib.module.adapter.AuthTokenAdapter;
import com.teltatro.lib.module.response.member.MemberRes;
import com.teltatro.lib.network.AbsGetNet;
import com.teltatro.lib.utils.HrPreferences;

import java.io.IOException;

import org.apache.http.HttpStatus;

abstract public class AbsMartGet <Request, Response> extends AbsGetNet<Request, Response> {
	private String		mAuthCode;
	private Context		mContext;
	private String		mMarketToken;
	private MemberRes	mMember;
	
	protected Context getContext() {
		return this.mContext;
	}
	
	protected String getAuthCode() {
		return this.mAuthCode;
	}
	
	protected String getMarketToken() {
		return this.mMarketToken;
	}
	
	protected MemberRes getMember() {
		return this.mMember;
	}
	
	protected void init(Context ctx, String authCode) {
		this.mContext		= ctx;
		this.mAuthCode		= authCode;
		// Read once here; a later refresh writes to HrPreferences but does not update this field.
		this.mMarketToken	= HrPreferences.getAccessToken(ctx);
	}
	
	/**
	 * Returns false only when a redirect was seen and the re-auth failed; any other reply counts
	 * as validated.
	 */
	protected boolean isMartAuthValidated() {
		boolean isValidated = true;
		
		if (this.getHttpCode() == 302 || this.getHttpCode() == 301) {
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
		// The stored login token is put on the member client before info() so the query runs with
		// it.
		client.getMember(this.mContext).setToken(HrPreferences.getToken(this.mContext));
		this.mMember				= client.getMember(this.mContext).info();
	}

	protected boolean isOverInvoke() {
		return (this.getHttpCode() == HttpStatus.SC_OK || this.isOverRepeateTime());
		
	}
	
	@Override
	abstract public Response execute(String uri);
}
