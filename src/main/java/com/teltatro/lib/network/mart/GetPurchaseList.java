/*
 * Fetches one page from the given endpoint into a PurchaseListAdapter. It retries until 200 or the
 * repeat limit and refreshes the mart token after a redirect. The page goes into the URL query
 * with a fixed size of 50.
 */
package com.teltatro.lib.network.mart;

import android.content.Context;

import com.teltatro.lib.module.adapter.PurchaseListAdapter;
import com.teltatro.lib.module.request.mart.OrderListRequest;
import com.teltatro.lib.utils.HrDebug;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class GetPurchaseList extends AbsMartGet<OrderListRequest, PurchaseListAdapter> {
	/**
	 * The default of 0 is always replaced by the constructor's page.
	 */
	private int					mPage = 0;
	private OrderListRequest	mRequest;
	private PurchaseListAdapter	mResponse;
	
	public GetPurchaseList(Context ctx, String authKey, int page) {
		this.init(ctx, authKey);
		this.mRequest			= new OrderListRequest(ctx, page);
		this.mRequest.setAuthKey(authKey);
		this.mResponse			= new PurchaseListAdapter();
		this.mPage				= page;
	}
	
	@Override
	public PurchaseListAdapter execute(final String uri) {
		this.mRequest.build();
		this.setRequest(this.mRequest);
		
		do {
			try {
				int pageSize = 50;
				StringBuilder url = new StringBuilder(String.valueOf(uri));
				// For example, page 0 gives uri + "?page=0&size=50"; a null uri becomes "null"
				// through String.valueOf.
				url.append("?page=" + this. mPage + "&size=" + pageSize);
				
				this.invoke(url.toString());
				
				// The new token goes into the request object, which is not rebuilt, while the URL
				// is recreated each pass.
				if (this.isMartAuthValidated()) {
					this.mRequest.setAuthToken();
				}
			} catch (SocketTimeoutException e) {
				// Set on the same adapter that setResult builds after the loop; the loop still
				// retries.
				this.mResponse.setMessage("Time out (30103)!");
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
