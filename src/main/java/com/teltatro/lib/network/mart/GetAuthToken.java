/*
 * Posts an auth request with URL-encoded content and turns the reply into an AuthTokenAdapter in a
 * single attempt, with no retry loop. Each exception type sets a fixed message on the adapter, so
 * callers read the message instead of catching errors. When an exception occurs, setResult does
 * not run, so the adapter's status and data are not built from the reply.
 */
package com.teltatro.lib.network.mart;

import com.teltatro.lib.module.adapter.AuthTokenAdapter;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.options.ContentType;
import com.teltatro.lib.module.request.mart.AuthRequest;
import com.teltatro.lib.network.AbsPostNet;
import com.teltatro.lib.utils.HrDebug;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class GetAuthToken extends AbsPostNet<AuthRequest, AuthTokenAdapter> {
	private AuthRequest			mRequest;
	private AuthTokenAdapter	mResponse;
	
	public GetAuthToken(String authCode, String acct, String accessToken) {	
		this.mRequest		= new AuthRequest(authCode, acct, accessToken);
		this.mResponse	= new AuthTokenAdapter();
	}

	public AuthTokenAdapter execute(final String uri) {
		this.mRequest.setContentType(ContentType.Encode);
		this.mRequest.build();
		this.setRequest(this.mRequest);
		
		try {
			this.invoke(uri);
			// Reached only after invoke returns normally.
			this.setResult();
		} catch (SocketTimeoutException e) {
			this.mResponse.setMessage("Time out (30511)!");
			HrDebug.e(e);
		} catch (ClientProtocolException e) {
			this.mResponse.setMessage("Client error (30514)!");
			HrDebug.e(e);
		} catch (ParseException e) {
			this.mResponse.setMessage("Parse error (30512)!");
			HrDebug.e(e);
		} catch (IOException e) {
			this.mResponse.setMessage("Login error (30513)!");
			HrDebug.e(e);
		} catch (NullPointerException e) {
			this.mResponse.setMessage(e.toString());
			HrDebug.e(e);
		} catch (Exception e) {
			this.mResponse.setMessage("Something error (30515)!");
			HrDebug.e(e);
		}
		
		return this.mResponse;
	}

	@Override
	protected void setResult() {
		// Any code other than 200, redirects included, is marked Fail before the body is parsed.
		this.mResponse.setStatus(this.getHttpCode() == HttpStatus.SC_OK ? HrHttpStatus.Correct : HrHttpStatus.Fail);
		this.mResponse.build(this.getHttpCode(), this.getHttpResult());
	}
}
