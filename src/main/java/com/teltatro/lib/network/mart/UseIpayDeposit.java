/*
 * Sends a caller-built iPay deposit request and returns an IpayDepositAdapter filled from the last
 * HTTP code and body. The constructor keeps the given request object and sets the auth key on it.
 * execute builds the request once, then repeats invoke until isOverInvoke reports done or the HTTP
 * code is -1. Between attempts it refreshes the auth token when isMartAuthValidated holds.
 */
package com.teltatro.lib.network.mart;

import android.content.Context;

import com.teltatro.lib.module.adapter.IpayDepositAdapter;
import com.teltatro.lib.module.request.ipay.IpayDepositRequest;
import com.teltatro.lib.utils.HrDebug;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class UseIpayDeposit extends AbsMartPost<IpayDepositRequest, IpayDepositAdapter>
{
	private IpayDepositRequest mRequest = null;
	private IpayDepositAdapter mResponse = null;
	
	public UseIpayDeposit(
			Context _context, 
			String _authKey,
			IpayDepositRequest _req)
	{
		this.init(_context, _authKey);

        // The request is the caller's own instance, so the auth key and later tokens are set on
        // that same object.
        this.mRequest = _req;
        this.mRequest.setAuthKey(_authKey);
        this.mResponse = new IpayDepositAdapter();
	}
	
	@Override
	public IpayDepositAdapter execute(String _domain)
	{
        mRequest.build();
        setRequest(mRequest);

        do {
        	try {

        		invoke(_domain);

        		// Logging comes after invoke, so it is skipped for any attempt whose invoke
        		// throws.
        		HrDebug.i("iPay Url", _domain);
        		HrDebug.i("iPay Request Data", mRequest.toString());

        		if (super.isMartAuthValidated()) {
        			mRequest.setAuthToken();
        		}
        	} catch (SocketTimeoutException e) {
        		// A timeout only sets a message; whether to retry is left to the loop condition.
        		mResponse.setMessage("Time out (30002)!");
        	} catch (ClientProtocolException e) {
        		HrDebug.e(e);
        	} catch (ParseException e) {
        		HrDebug.e(e);
        	} catch (IOException e) {
        		HrDebug.e(e);
        	}
        } while (super.isOverInvoke() == false && super.getHttpCode() != -1);

        // setResult runs once, after the last attempt, so only the final code and body reach the
        // adapter.
        this.setResult();

        return this.mResponse;
	}

	@Override
	protected void setResult()
	{
		mResponse.build(super.getHttpCode(), super.getHttpResult());
	}

}
