/*
 * Fetches the user's balance into a GetUserBlanceAdapter, retrying until 200 or the repeat limit
 * and refreshing the mart token after redirects. Member info is loaded once when an access token
 * is stored, but it is not used when building the result.
 */
package com.teltatro.lib.network.mart;

import android.content.Context;

import com.teltatro.lib.module.adapter.GetUserBlanceAdapter;
import com.teltatro.lib.module.request.mart.SurplusRequest;
import com.teltatro.lib.utils.HrDebug;
import com.teltatro.lib.utils.HrPreferences;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class GetSurplus  extends AbsMartGet<SurplusRequest, GetUserBlanceAdapter> {
	private SurplusRequest		mRequest;
	private GetUserBlanceAdapter	mResponse;
	
	public GetSurplus(Context context, String authKey) {
		this.init(context, authKey);
		this.mRequest 	= new SurplusRequest(this.getContext());
		this.mRequest.setAuthKey(authKey);
		this.mResponse 	= new GetUserBlanceAdapter();
	}
	
	@Override
	public GetUserBlanceAdapter execute(String uri) {	
		do {
			// Rebuilt every pass so a token set by setAuthToken in the previous pass is part of
			// the next request.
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
				// Set on the same adapter that setResult builds after the loop; the loop still
				// retries.
				this.mResponse.setMessage("Time out (30101)!");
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
		this.mResponse.build(this.getHttpCode(), this.getHttpResult());
	}
}
