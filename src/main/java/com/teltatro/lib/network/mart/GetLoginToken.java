/*
 * Returns the stored user and mart access token only after both the single-sign-on token and the
 * mart token pass their checks, refreshing each when expired. Otherwise it returns a result
 * holding two empty strings. It sends no request of its own, so setResult is empty and the execute
 * parameter is ignored.
 */
package com.teltatro.lib.network.mart;

import android.content.Context;

import com.teltatro.lib.api.teltatro.HrMemberApi;
import com.teltatro.lib.module.result.MemberResult;
import com.teltatro.lib.utils.HrDebug;
import com.teltatro.lib.utils.HrPreferences;
import com.teltatro.lib.utils.HrTime;

import java.io.IOException;

public class GetLoginToken extends AbsMartPost<Void, MemberResult> {
	private String 	mAppKey;
	
	public GetLoginToken(Context ctx, String appKey, String authKey) {
		this.init(ctx, authKey);
		mAppKey = appKey;
	}
	
	@Override
	public MemberResult execute(String param) {
		// Returned as-is when either check fails.
		MemberResult result = new MemberResult("", "");
		
		// The SSO check runs first; if it fails, short-circuit evaluation skips the mart token
		// refresh.
		if (this.isSsoTokenValid() && this.isMartTokenValid()) {
        	result = new MemberResult(HrPreferences.getUser(this.getContext()), HrPreferences.getAccessToken(this.getContext()));
		}
        
        return result;
	}

	@Override
	protected void setResult() {
	}
	
	/**
	 * When the access flag is past its 12-minute window, each pass sets the refresh flag and
	 * re-auths. It stops on success or when isOverInvoke, which reads the HTTP code and repeat
	 * count kept by the base, ends the loop.
	 */
	private boolean isMartTokenValid(){
		boolean isValid = true;
		
		if (this.isMartAuthExpired()) {
			do {
				this.setRefreshFlag(true);
				isValid = this.isMartAuthValidated();
				if (isValid) {
					break;
				}
			} while (!this.isOverInvoke());
        }

		return isValid;
	}
	
	private boolean isSsoTokenValid() {
		boolean isValid = false;
		try {
			// The SSO flag is checked by date against a limit of 28.
			boolean isExpired	= HrTime.isExpiredByDate(HrPreferences.getFlag(this.getContext()), 28);
			
	        if (isExpired) {
	        	HrMemberApi api = new HrMemberApi(mAppKey, HrPreferences.getToken(this.getContext()));
	    		String		token	= api.refresh();

				// An empty refreshed token leaves the stored login untouched and the method
				// returns false.
				if ("".equals(token) == false) {
		            HrPreferences.login(this.getContext(), token);
		            
		            isValid = true;
				}
	        } else {
	        	isValid = true;
	        }
	        
		} catch (IOException e) {
			HrDebug.e(e);
		}
		
		return isValid;
	}
}
