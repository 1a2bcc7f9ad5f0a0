/*
 * Fetches one page of the order list, retrying until 200 or the repeat limit and refreshing the
 * mart token after a redirect. The page number goes into the URL query, and the page size is fixed
 * at 50.
 */
package com.teltatro.lib.network.mart;

import android.content.Context;

import com.teltatro.lib.module.adapter.OrderListAdapter;
import com.teltatro.lib.module.request.mart.OrderListRequest;
import com.teltatro.lib.utils.HrDebug;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class GetOrderList  extends AbsMartGet<OrderListRequest, OrderListAdapter> {
	private OrderListRequest	mRequest;
	private OrderListAdapter	mResponse;
	private int					mPage;
	
	public GetOrderList(Context ctx, String authKey, int page) {
		this.init(ctx, authKey);
		this.mPage				= page;
		// The page is also given to the request object; the URL below carries it in the query as
		// well.
		this.mRequest			= new OrderListRequest(ctx, page);
		this.mRequest.setAuthKey(authKey);
		this.mResponse			= new OrderListAdapter();
	}
	
	@Override
	public OrderListAdapter execute(final String uri) {
		this.mRequest.build();
		this.setRequest(this.mRequest);
		
		do {
			try {
				int pageSize = 50;
				// String.valueOf turns a null uri into the text "null" rather than throwing.
				StringBuilder url = new StringBuilder(String.valueOf(uri));
				// For example, uri "/orders" with page 2 becomes "/orders?page=2&size=50"; the URL
				// is rebuilt the same way on every pass.
				url.append("?page=" + this.mPage + "&size=" + pageSize);
				
				this.invoke(url.toString());
				
				if (this.isMartAuthValidated()) {
					this.mRequest.setAuthToken();
				}
			} catch (SocketTimeoutException e) {
				// Other failures are only logged; the loop still decides on the last HTTP code.
				this.mResponse.setMessage("Time out (30102)!");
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
