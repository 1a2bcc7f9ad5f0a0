/*
 * Posts a MyCard request built from an id, password and app identity, and returns a MyCardRes
 * filled from the last HTTP code and body. execute repeats invoke until isOverInvoke reports done.
 * It refreshes the auth token on the request when isMartAuthValidated holds.
 */
package com.teltatro.lib.network.mart;

import android.content.Context;

import com.teltatro.lib.module.request.mart.MyCardRequest;
import com.teltatro.lib.module.response.mart.MyCardRes;
import com.teltatro.lib.utils.HrDebug;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class UseMyCard extends AbsMartPost<MyCardRequest, MyCardRes> {
	
	private MyCardRequest mRequest = null;
	private MyCardRes mResponse = null;
	
	public UseMyCard(
			Context _context, 
			String _authKey, 
			String _id, 
			String _pw, 
			String _appPackageName, 
			String _versionCode, 
			String _clientId) {
		this.init(_context, _authKey);

        this.mRequest = new MyCardRequest(_context, _id, _pw, _appPackageName, _versionCode);
        this.mRequest.setAuthKey(_authKey);
        // The client id is not a constructor argument of the request, so it is set here
        // separately.
        this.mRequest.setClientId(_clientId);
        this.mResponse = new MyCardRes();
	}
	
	@Override
	public MyCardRes execute(String _domain) {

		do {
			// Unlike the other calls, build and setRequest run inside the loop, so each attempt
			// rebuilds the request after any setAuthToken from the round before.
			mRequest.build();
			setRequest(mRequest);
			try {

				invoke(_domain);

                if (super.isMartAuthValidated()) {
                    mRequest.setAuthToken();
                }

			} catch (SocketTimeoutException e) {
				// A timeout only sets a message on the response; the loop still decides whether to
				// retry.
				mResponse.setMessage("Time out (30001)!");
			} catch (ClientProtocolException e) {
            	HrDebug.e(e);
			} catch (ParseException e) {
            	HrDebug.e(e);
			} catch (IOException e) {
            	HrDebug.e(e);
			}
		} while (super.isOverInvoke() == false);
		
		// The response is built from the parent's last code and body once, after the loop.
		this.setResult();

		return this.mResponse;
	}

	@Override
	protected void setResult()
	{
		mResponse.build(super.getHttpCode(), super.getHttpResult());
	}
}
