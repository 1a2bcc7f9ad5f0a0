/*
 * Sends a purchase request and retries until a 200 reply or the repeat limit. It re-authenticates
 * after redirects and fetches member info once. After the loop, the PurchaseAdapter is built from
 * the last HTTP code and body.
 */
package com.teltatro.lib.network.mart;

import android.content.Context;

import com.teltatro.lib.module.adapter.PurchaseAdapter;
import com.teltatro.lib.module.request.mart.PurchaseRequest;
import com.teltatro.lib.utils.HrDebug;

import java.io.IOException;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class Buy extends AbsMartPost<PurchaseRequest, PurchaseAdapter> {
	private PurchaseRequest	mRequest;
	private PurchaseAdapter	mResponse;
	
	public Buy(Context ctx, String authKey, String orderId, int total, String gasbActId, String packageName, String versionCode, String deviceToken) {
		this.init(ctx, authKey);		
		this.mRequest			= new PurchaseRequest(this.getContext(), orderId, total, gasbActId, packageName, versionCode, deviceToken);
	}

	@Override
	public PurchaseAdapter execute(String uri) {		
		do {
			HrDebug.i("Buy url", uri);
			
			// Rebuilt on every pass so a token set by setAuthToken in the previous pass is part of
			// the next request.
			this.mRequest.build();
			// A new adapter is made each pass and only the last one is built and returned.
			this.mResponse				= new PurchaseAdapter();
	
			this.setRequest(this.mRequest);
			
			try {
				this.invoke(uri);
				
				if (this.isMartAuthValidated()) {
					this.mRequest.setAuthToken();
				}
				
				// Member info is fetched once; an IOException from it is only logged like a
				// network failure, and isOverInvoke still decides whether to retry.
				if (this.getMember() == null) {
					this.setMemberInfoFromTeltatroServer();
				}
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
