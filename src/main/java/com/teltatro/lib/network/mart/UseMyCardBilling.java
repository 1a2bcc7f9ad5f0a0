/*
 * Posts a MyCard billing request for a billing type and price, and returns a MyCardAdapter built
 * from the last HTTP code and body. The request is built and registered with the parent once.
 * After that, invoke is repeated until isOverInvoke reports done, or until an accepted redirect
 * ends the loop. On a 301 or 302 the redirect target is accepted by a plain substring test. A
 * rejected redirect leads to a token refresh when isMartAuthValidated holds, and then to another
 * attempt.
 */
package com.teltatro.lib.network.mart;

import android.content.Context;

import com.teltatro.lib.module.adapter.MyCardAdapter;
import com.teltatro.lib.module.config.HrMyCardBillingType;
import com.teltatro.lib.module.request.mart.MyCardBillingRequest;
import com.teltatro.lib.utils.HrDebug;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class UseMyCardBilling extends AbsMartPost<MyCardBillingRequest, MyCardAdapter>
{
    private MyCardBillingRequest mRequest = null;
    private MyCardAdapter mAdapter = null;

    public UseMyCardBilling(
            Context _context,
            String _authKey,
            HrMyCardBillingType _myCardType,
            int _price,
            String _appPackageName,
            String _versionCode)
	{
		this.init(_context, _authKey);

        // The billing type and price go into the request; the adapter starts empty and is filled
        // only by setResult.
        this.mRequest = new MyCardBillingRequest(_context, _myCardType, _price, _appPackageName, _versionCode);
        this.mRequest.setAuthKey(_authKey);
        this.mAdapter = new MyCardAdapter();
	}
	
	@Override
	public MyCardAdapter execute(String _domain)
    {
        this.mRequest.build();
        setRequest(mRequest);

        do
        {
        	try {
                
                invoke(_domain);

                if (super.getHttpCode() == HttpStatus.SC_MOVED_TEMPORARILY ||
                        super.getHttpCode() == HttpStatus.SC_MOVED_PERMANENTLY) {

                    String mRedirectUrl = super.getRedirectUrl();
                    // A redirect is accepted when its lower-cased URL contains "mycard" anywhere,
                    // e.g. a target with "MyCard" in its host or path; it is stored as the result
                    // and ends the loop.
                    if (mRedirectUrl.toLowerCase().contains("mycard")) {
                        super.setHttpResult(mRedirectUrl);
                        break;
                    }

                    // The token is refreshed only for redirects that were not accepted; a
                    // non-redirect response retries without a refresh.
                    if (super.isMartAuthValidated()) {
                        mRequest.setAuthToken();
                    }
                    
                }
                
            } catch (SocketTimeoutException e) {
            	// A timeout only records a message; the loop condition alone decides whether to
            	// try again.
            	mAdapter.setMessage("Time out (30003)!");
            } catch (ClientProtocolException e) {
            	HrDebug.e(e);
            } catch (org.apache.http.ParseException e) {
            	HrDebug.e(e);
            } catch (IOException e) {
            	HrDebug.e(e);
            }
        	
        } while (super.isOverInvoke() == false);
        
        // Runs after both a normal exit and the redirect break, so the adapter gets the stored
        // redirect URL in the break case.
        this.setResult();

        return mAdapter;
    }

	@Override
	protected void setResult()
	{
		mAdapter.build(super.getHttpCode(), super.getHttpResult());
	}
}
