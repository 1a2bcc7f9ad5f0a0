/*
 * Polls a payment's status by serial number. The loop repeats until isOverInvoke allows it to
 * stop, and keeps going while the reply body contains "processing" and a four-minute budget
 * remains. It sleeps a random interval between polls. The budget shrinks by each successful call's
 * measured duration and by each sleep.
 */
package com.teltatro.lib.network.mart;

import android.content.Context;

import com.teltatro.lib.module.adapter.IpayDepositAdapter;
import com.teltatro.lib.module.request.ipay.IpayStatusRequest;
import com.teltatro.lib.utils.HrDebug;
import com.teltatro.lib.utils.HrTime;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class GetIpayStatus extends AbsMartPost<IpayStatusRequest, IpayDepositAdapter> {
	private IpayStatusRequest	mRequest;
	private IpayDepositAdapter	mResponse; 
	
	public GetIpayStatus(Context ctx, String authKey, String sn) {
		this.init(ctx, authKey);
		this.mRequest		= new IpayStatusRequest(ctx);
		this.mRequest.setSn(sn);
		this.mRequest.setAuthKey(authKey);
		this.mResponse		= new IpayDepositAdapter();
	}
	
	@Override
	public IpayDepositAdapter execute(String uri) {
		this.mRequest.build();
		this.setRequest(this.mRequest);
		
		long invokeTime = 0;
		// Four minutes in milliseconds, 240000.
		long longTime	= 4 * 60 * 1000;
		boolean isProcessing;
		
		do {
			try {
				invokeTime	= System.currentTimeMillis();
				this.invoke(uri);
				
				if (this.isMartAuthValidated()) {
					this.mRequest.setAuthToken();
				}
				
				// Reached only when invoke and validation do not throw; a failed pass does not
				// spend budget on its call time.
				longTime	-= (System.currentTimeMillis() - invokeTime);
			} catch (SocketTimeoutException e) {
				this.mResponse.setMessage("Time out (30002)!");
			} catch (ClientProtocolException e) {
				HrDebug.e(e);
			} catch (ParseException e) {
				HrDebug.e(e);
			} catch (IOException e) {
				HrDebug.e(e);
			}
			
			// Lower-cased first, so "Processing" or "PROCESSING" also match.
			isProcessing	= this.getHttpResult().toLowerCase().contains("processing");
			
			if (isProcessing) {
				// Five seconds plus HrTime.random(10) seconds; for example, a random value of 3
				// gives 8000 ms, which is also taken from the budget.
				int sleepTime	= (HrTime.random(10) + 5) * 1000;
				longTime		-= sleepTime;
				
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					HrDebug.e(e);
					// An interrupt stops polling, and the result is built from the last reply.
					break;
				}
			}
		} while (this.isOverInvoke() == false || (isProcessing == true && longTime > 0));
		
		this.setResult();
		
		return this.mResponse;
	}
	
	@Override
	protected void setResult() {
		this.mResponse.build(this.getHttpCode(), this.getHttpResult());
	}
}
