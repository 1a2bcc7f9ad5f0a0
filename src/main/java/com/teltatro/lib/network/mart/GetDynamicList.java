/*
 * Posts a dynamic list request whose items are parsed with a caller-given Type, retrying until 200
 * or the repeat limit. A 301 or 302 reply is inspected. If ResParserAdapter accepts its redirect
 * URL, that URL replaces the HTTP result and the loop ends at once. Otherwise the mart token is
 * refreshed and the request sent again. The adapter is then built from the last code and result.
 */
package com.teltatro.lib.network.mart;

import android.content.Context;

import com.teltatro.lib.module.adapter.DynamicListAdapter;
import com.teltatro.lib.module.adapter.ResParserAdapter;
import com.teltatro.lib.module.request.mart.DynamicListRequest;
import com.teltatro.lib.utils.HrDebug;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class GetDynamicList<T> extends AbsMartPost<DynamicListRequest, DynamicListAdapter<T>> {
	private DynamicListRequest		mRequest;
	private DynamicListAdapter<T>	mAdapter;
	
	public GetDynamicList(Context ctx, Type type, String authKey, Map<String, String> paraList, String clientId, String packageName, String versionCode) {
		this.init(ctx, authKey);
		this.mRequest	= new DynamicListRequest(ctx, paraList, clientId, packageName, versionCode);
		this.mRequest.setAuthKey(authKey);
		this.mAdapter				= new DynamicListAdapter<T>(type);
	}

	@Override
	public DynamicListAdapter<T> execute(String uri) {
		// Built and set once; passes after a token refresh resend this request without rebuilding
		// it.
		this.mRequest.build();
		this.setRequest(this.mRequest);
		
		do {
			try {
				this.invoke(uri);
				
				if (this.getHttpCode() == HttpStatus.SC_MOVED_TEMPORARILY  || this.getHttpCode() == HttpStatus.SC_MOVED_PERMANENTLY) {
					String url = this.getRedirectUrl();
					
					if (ResParserAdapter.isRedirect(url)) {
						// The adapter later receives the redirect URL as its body, together with
						// the 301 or 302 code.
						this.setHttpResult(url);
						// Leaves the loop directly, since isOverInvoke would keep retrying a
						// non-200 code.
						break;
					} else if (this.isMartAuthValidated()) {
						this.mRequest.setAuthToken();
					}
				} 
			} catch (SocketTimeoutException e) {
				// Other failures are only logged; a reply that is neither 200 nor a redirect just
				// retries without re-auth.
				this.mAdapter.setMessage("Time out (30105)!");
			} catch (ClientProtocolException e) {
				HrDebug.e(e);
			} catch (ParseException e) {
				HrDebug.e(e);
			} catch (IOException e) {
				HrDebug.e(e);
			}
		} while (!this.isOverInvoke());
		
		this.setResult();
		
		return this.mAdapter;
	}
	
	@Override
	protected void setResult() {
		this.mAdapter.build(this.getHttpCode(), this.getHttpResult());
	}
}
