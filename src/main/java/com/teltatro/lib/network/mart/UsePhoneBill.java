/*
 * Posts a phone-bill payment request for one item and price, and returns a PhoneBillAdapter built
 * from the last HTTP code and body. The request is built and registered with the parent once.
 * After that, invoke is repeated until isOverInvoke reports done, or until a redirect accepted by
 * PhoneBillAdapter.isRedirect is stored as the result. Other redirects refresh the auth token when
 * isMartAuthValidated holds before the next attempt.
 */
package com.teltatro.lib.network.mart;

import android.content.Context;

import com.teltatro.lib.module.adapter.PhoneBillAdapter;
import com.teltatro.lib.module.request.mart.PhoneBillRequest;
import com.teltatro.lib.utils.HrDebug;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class UsePhoneBill extends AbsMartPost<PhoneBillRequest, PhoneBillAdapter>
{
    private PhoneBillRequest mRequest = null;
    private PhoneBillAdapter mAdapter = null;
    
	public UsePhoneBill(
			Context _context,
			String _authKey,
			String _itemName,
			int _itemPrice,
			String _appPackageName,
			String _versionCode)
	{
		this.init(_context, _authKey);
        // The item name and price go into the request; the adapter starts empty and is filled only
        // by setResult.
        this.mRequest = new PhoneBillRequest(_context, _itemName, _itemPrice, _appPackageName, _versionCode);
        this.mRequest.setAuthKey(_authKey);
        this.mAdapter = new PhoneBillAdapter();
	}
	
	@Override
	public PhoneBillAdapter execute(String _domain)
    {
        this.mRequest.build();
        setRequest(mRequest);

        do {
        	try {

                invoke(_domain);

                if (super.getHttpCode() == HttpStatus.SC_MOVED_TEMPORARILY ||
                        super.getHttpCode() == HttpStatus.SC_MOVED_PERMANENTLY) {

                    String mRedirectUrl = super.getRedirectUrl();
                    // The redirect URL is checked as it is, without lower-casing; an accepted URL
                    // replaces the HTTP result and ends the loop.
                    if (PhoneBillAdapter.isRedirect(mRedirectUrl)) {
                        super.setHttpResult(mRedirectUrl);
                        break;
                    }

                    if (super.isMartAuthValidated()) {
                        // The token is refreshed only for redirects that were not accepted; other
                        // responses retry with the request unchanged.
                        mRequest.setAuthToken();
                    }
                    
                }
                
            } catch (SocketTimeoutException e) {
            	// A timeout only sets a message; whether to retry is left to isOverInvoke.
            	mAdapter.setMessage("Time out (30004)!");
            } catch (ClientProtocolException e) {
            	HrDebug.e(e);
            } catch (org.apache.http.ParseException e) {
            	HrDebug.e(e);
            } catch (IOException e) {
            	HrDebug.e(e);
            }
        	
        } while(super.isOverInvoke() == false);
        
        // Runs after both a normal exit and the redirect break.
        this.setResult();

        return this.mAdapter;

    }

	@Override
	protected void setResult()
	{
		mAdapter.build(super.getHttpCode(), super.getHttpResult());
	}
}
