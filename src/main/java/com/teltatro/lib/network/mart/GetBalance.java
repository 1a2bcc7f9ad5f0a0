/*
 * Fetches the user's balance, retrying until 200 or the repeat limit and refreshing the mart token
 * after redirects. Member info is loaded once, and only when an access token is stored. After the
 * loop, a new SurplusRes is built from the last reply. It gets the timeout message again if the
 * final pass timed out, and gets the account and email from the member info when that was loaded.
 */
package com.teltatro.lib.network.mart;

import android.content.Context;

import com.teltatro.lib.module.request.mart.SurplusRequest;
import com.teltatro.lib.module.response.mart.SurplusRes;
import com.teltatro.lib.utils.HrDebug;
import com.teltatro.lib.utils.HrPreferences;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class GetBalance extends AbsMartGet<SurplusRequest, SurplusRes> {
	private SurplusRequest	mRequest;
	private SurplusRes		mResponse;
	/**
	 * Cleared at the start of every pass, so only a timeout in the final pass reaches setResult.
	 */
	private boolean			mTimedOut;
	
	public GetBalance(Context context, String authKey) {
		this.init(context, authKey);
		this.mRequest = new SurplusRequest(getContext());
		this.mRequest.setAuthKey(authKey);
		this.mResponse = new SurplusRes();
	}
	
	@Override
	public SurplusRes execute(String uri) {	
		do {
			this.mTimedOut = false;
			this.mRequest.build();
			this.setRequest(this.mRequest);
					
			try {
				this.invoke(uri);
					
				if (this.isMartAuthValidated()) {
					this.mRequest.setAuthToken();
				}
						
				// Fetched at most once, and only when the stored access token is non-empty.
				if (this.getMember() == null && HrPreferences.getAccessToken(this.getContext()).equals("") == false) {
					this.setMemberInfoFromTeltatroServer();
				}
					
			
			} catch (SocketTimeoutException e) {
				this.mResponse.setMessage("Time out (30101)!");
				// The message set just above sits on the response that setResult later discards,
				// so this flag carries the timeout forward.
				this.mTimedOut = true;
			} catch (ClientProtocolException e) {
				HrDebug.e(e);
			} catch (ParseException e) {
				HrDebug.e(e);
			} catch (IOException e) {
				HrDebug.e(e);
			} 		
		} while (!this.isOverInvoke());
	
		this.setResult();
		
		return this.mResponse;
	}
	
	@Override
	protected void setResult() {
		// A new response is created here; a timeout of the last attempt sets its message on it again.
		this.mResponse = new SurplusRes();
		this.mResponse.build(this.getHttpCode(), this.getHttpResult());
		if (this.mTimedOut) {
			this.mResponse.setMessage("Time out (30101)!");
		}
		
		// True only if a setMemberInfoFromTeltatroServer call succeeded in some pass; otherwise
		// the data keeps only what build parsed.
		if (this.getMember() != null) {
			this.mResponse.getData().setAccount(this.getMember().getExistId());
			this.mResponse.getData().setEmail(this.getMember().getData().getPrimaryEmail());
		}
	}
}
