/*
 * Sends the agreement-sign request through the mart GET base and feeds the reply into
 * AgreeUserGuideAdapter. execute rebuilds and resends the request in a loop until the base reports
 * isOverInvoke, and then setResult builds the adapter from the last HTTP code and body. The
 * constructor calls init with the context and password before creating the request and the
 * adapter.
 */
package com.teltatro.lib.module.response.mart;

import android.content.Context;

import com.teltatro.lib.module.adapter.AgreeUserGuideAdapter;
import com.teltatro.lib.module.request.mart.AgreementSignRequest;
import com.teltatro.lib.network.mart.AbsMartGet;
import com.teltatro.lib.utils.HrDebug;
import com.teltatro.lib.utils.HrPreferences;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class AgreeUserGuide  extends AbsMartGet<AgreementSignRequest, AgreeUserGuideAdapter> {
	
	private AgreementSignRequest mRequest;
	private AgreeUserGuideAdapter mResponse;
	
	public AgreeUserGuide(Context context, String pwd) {
		
		init(context, pwd);
		
		mRequest = new AgreementSignRequest(context);
		mResponse = new AgreeUserGuideAdapter();
		
	}	
	
	@Override
	public AgreeUserGuideAdapter execute(String uri) {
		
		// Each pass rebuilds the request and registers it with the base before invoke. Exceptions
		// are caught per pass, so the loop ends only through isOverInvoke.
		do {
			
			mRequest.build();
			setRequest(mRequest);
		
			try {
				
				this.invoke(uri);
				
				if(isMartAuthValidated()) mRequest.setAuthToken();
				// Fetches member info only when none is held and the stored access token is
				// non-empty.
				if(getMember()==null && !HrPreferences.getAccessToken(getContext()).equals("")) setMemberInfoFromTeltatroServer(); 
			}
			catch(SocketTimeoutException e) { mResponse.setMessage("Time out (30104)!"); }
			catch (ClientProtocolException e) { HrDebug.e(e);  }
	        catch (ParseException e) { HrDebug.e(e); }
	        catch (IOException e) { HrDebug.e(e); }
			
		} while(!isOverInvoke());
		
		// Runs once after the loop, so only the final attempt's code and body reach the adapter.
		setResult();
		

		return mResponse;

	}
	

	@Override
	protected void setResult() {
		
		mResponse.build(getHttpCode(), getHttpResult());
		
	}
	

}
