/*
 * Sends a dynamic-list payment request through the parent AbsMartPost and turns the last HTTP code
 * and body into a DynamicPayAdapter. The constructor builds the request from the caller's map and
 * app identity, and it creates an adapter typed by the given Type. execute and executeForStatus
 * each build the request once, hand it to the parent, and call invoke repeatedly. Between attempts
 * the request's auth token is refreshed when isMartAuthValidated holds. Both methods end with
 * setResult, which copies the parent's last code and result into the adapter they return.
 */
package com.teltatro.lib.network.mart;

import android.content.Context;

import com.teltatro.lib.module.adapter.DynamicPayAdapter;
import com.teltatro.lib.module.adapter.ResParserAdapter;
import com.teltatro.lib.module.request.mart.DynamicListRequest;
import com.teltatro.lib.utils.HrDebug;
import com.teltatro.lib.utils.HrTime;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class UseDynamicPay<T> extends AbsMartPost<DynamicListRequest, DynamicPayAdapter<T>>
{
	private DynamicListRequest mRequest = null;
    private DynamicPayAdapter<T> mAdapter = null;

    public UseDynamicPay(
            Context _context,
            Type _keys,
            String _authKey,
            Map<String, String> _req,
            String _clientId,
            String _appPackageName,
            String _versionCode)
	{
		// init runs before the request is created so the parent holds the context and auth key;
		// the same key is then set on the request itself.
		this.init(_context, _authKey);
		this.mRequest = new DynamicListRequest(_context, _req, _clientId, _appPackageName, _versionCode);
		this.mRequest.setAuthKey(_authKey);
        // _keys is the Type the adapter is given for T when it builds its result.
        this.mAdapter = new DynamicPayAdapter<T>(_keys);
	}

    @Override
    public DynamicPayAdapter<T> execute(String _domain)
    {
        // The request is built and registered once, before the loop, so every retry resends the
        // same object; only setAuthToken changes it between attempts.
        mRequest.build();
        setRequest(mRequest);
        // Retries until isOverInvoke reports done or the parent's HTTP code is -1, unless an
        // accepted redirect breaks out first.
        do {
            try {
                invoke(_domain);

                if (super.getHttpCode() == HttpStatus.SC_MOVED_TEMPORARILY ||
                        super.getHttpCode() == HttpStatus.SC_MOVED_PERMANENTLY) {

                    String mRedirectUrl = super.getRedirectUrl();
                    // A 301 or 302 whose lower-cased target ResParserAdapter.isRedirect accepts
                    // becomes the stored result and ends the loop; any other redirect refreshes
                    // the token and tries again.
                    if (ResParserAdapter.isRedirect(mRedirectUrl.toLowerCase())) {
                        super.setHttpResult(mRedirectUrl);
                        break;
                    }

                    if (super.isMartAuthValidated()) {
                        mRequest.setAuthToken();
                    }
                }
            } catch (SocketTimeoutException e) {
                // A timeout only records a message; the loop condition still decides whether
                // another attempt follows.
                mAdapter.setMessage("Time out (30003)!");
            } catch (ClientProtocolException e) {
                HrDebug.e(e);
            } catch (org.apache.http.ParseException e) {
                HrDebug.e(e);
            } catch (IOException e) {
                HrDebug.e(e);
            }
        } while (super.isOverInvoke() == false && super.getHttpCode() != -1);
        
        // Runs on every exit, including the redirect break, so the adapter always reflects the
        // last code and result.
        this.setResult();

        return this.mAdapter;
    }
    
    public DynamicPayAdapter<T> executeForStatus(String _domain)
    {
        mRequest.build();
        setRequest(mRequest);
    	boolean isStillProcessing = false;
    	
    	// for 4 min only
    	long limitSec = 1000 * 60 * 4;
        // limitSec is a budget in milliseconds: 1000*60*4 = 240000. Looping goes on while
        // isOverInvoke is false, or while the body still says processing and budget remains.
        do {
        	try {

                long invokeStartSec = 0;
                
                invokeStartSec = System.currentTimeMillis();

                invoke(_domain);

                // Here the token is refreshed after every successful invoke, not only after
                // redirects.
                if (super.isMartAuthValidated()) {
                    mRequest.setAuthToken();
                }

                long invokeEndSec = System.currentTimeMillis();
                
                // Only the successful path subtracts elapsed time; a round whose invoke throws
                // costs no budget. Example: a 2000 ms call leaves 238000.
                limitSec -= (invokeEndSec - invokeStartSec);
                
            } catch (SocketTimeoutException e) {
            	mAdapter.setMessage("Time out (30002)!");
            } catch (ClientProtocolException e) {
            	HrDebug.e(e);
            } catch (org.apache.http.ParseException e) {
            	HrDebug.e(e);
            } catch (IOException e) {
            	HrDebug.e(e);
            }
        	
        	String strResult = super.getHttpResult();
        	// Case-insensitive substring test: a body containing "Processing" or "PROCESSING"
        	// counts as still pending.
        	isStillProcessing = strResult.toLowerCase().contains("processing");
        	
        	if(isStillProcessing)
        	{
        		// random back-off before polling again
        		int sleepMil = (5 + HrTime.random(10)) * 1000;
        		
        		// The pause is (5 + HrTime.random(10)) seconds. If random returns 3, that is 8000
        		// ms, taken from the budget before sleeping.
        		limitSec -= sleepMil;
        		
        		try {
					Thread.sleep(sleepMil);
				} catch (InterruptedException e) {
	            	HrDebug.e(e);
					// An interrupt stops polling at once, and setResult uses whatever result was
					// last held.
					break;
				}
        		
        	}
        	
        } while ((super.isOverInvoke() == false) || 
        		  (isStillProcessing == true && limitSec > 0));

        this.setResult();

        return this.mAdapter;
    }

	@Override
	protected void setResult()
	{
		mAdapter.build(super.getHttpCode(), super.getHttpResult());
	}
}
