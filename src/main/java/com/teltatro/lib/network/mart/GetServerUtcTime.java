/*
 * Posts a request for the server's UTC time, retrying until 200 or the repeat limit and refreshing
 * the mart token after a redirect. setResult marks the MartTimeRes Correct only for a 200 reply,
 * then builds it from the last code and body and logs both.
 */
package com.teltatro.lib.network.mart;

import android.content.Context;

import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.request.mart.ServerUtcTimeRequest;
import com.teltatro.lib.module.response.mart.MartTimeRes;
import com.teltatro.lib.utils.HrDebug;

import java.io.IOException;

import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class GetServerUtcTime extends AbsMartPost<ServerUtcTimeRequest, MartTimeRes>{	
	private ServerUtcTimeRequest	mRequest;
	private MartTimeRes 			mTimeInfo;
	
	public GetServerUtcTime(Context ctx, String authCode) {
		this.init(ctx, authCode);
		this.mRequest	= new ServerUtcTimeRequest(this.getContext());
		this.mTimeInfo	= new MartTimeRes();
	}
	
	@Override
	public MartTimeRes execute(String uri) {
		// Built once; setRequest is called again on every pass, so the request is resent after
		// setAuthToken changes it.
		this.mRequest.build();
						
		do {
			try {
				this.setRequest(this.mRequest);
				this.invoke(uri);
							
				if (this.isMartAuthValidated()) {
					this.mRequest.setAuthToken();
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
		
		return this.mTimeInfo;
	}
	
	@Override
	protected void setResult() {		
		if (this.getHttpCode() == HttpStatus.SC_OK) {
			this.mTimeInfo.setStatus(HrHttpStatus.Correct);
		} else {
			this.mTimeInfo.setStatus(HrHttpStatus.Fail);
		}
		
		this.mTimeInfo.build(this.getHttpCode(), this.getHttpResult());
		
		// Logs the code and full body at info level on every call.
		HrDebug.i("Rowan","getHttpCode:" + this.getHttpCode() + ", result:\n"+ this.getHttpResult());
	}
}
