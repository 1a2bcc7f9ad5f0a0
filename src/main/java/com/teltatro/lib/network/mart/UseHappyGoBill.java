/*
 * Posts a HappyGo billing request for one item and price, and returns a HappyGoAdapter built from
 * the last HTTP code and body. The request is built and registered with the parent once. After
 * that, invoke is repeated until isOverInvoke reports done, or until an accepted redirect ends the
 * loop early. A 301 or 302 whose target HappyGoAdapter.isRedirect accepts becomes the stored
 * result. Other redirects refresh the auth token when isMartAuthValidated holds, and then the
 * request is tried again.
 */
package com.teltatro.lib.network.mart;

import android.content.Context;
import android.net.ParseException;
import android.util.Log;

import com.teltatro.lib.module.adapter.HappyGoAdapter;
import com.teltatro.lib.module.request.mart.HappyGoRequest;
import com.teltatro.lib.utils.HrDebug;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

public class UseHappyGoBill extends AbsMartPost<HappyGoRequest, HappyGoAdapter>
{
    private HappyGoRequest mRequest = null;
    private HappyGoAdapter mAdapter = null;

    public UseHappyGoBill(
            Context _context,
            String _authKey,
            String _itemName,
            int _price,
            String _appPackageName,
            String _versionCode)
    {
        this.init(_context, _authKey);
        this.mRequest = new HappyGoRequest(_context, _itemName, _price, _appPackageName, _versionCode);
        this.mRequest.setAuthKey(_authKey);
        this.mAdapter = new HappyGoAdapter();
    }

    @Override
    public HappyGoAdapter execute(String _domain)
    {
        this.mRequest.build();
        setRequest(mRequest);

        do {
        	try {
                // Logs the target domain on every attempt, not just the first.
                Log.i("HappyGo Bill Link", _domain);

                invoke(_domain);

                if (super.getHttpCode() == HttpStatus.SC_MOVED_TEMPORARILY ||
                        super.getHttpCode() == HttpStatus.SC_MOVED_PERMANENTLY) {

                    String mRedirectUrl = super.getRedirectUrl();
                    // The redirect URL is passed as it is, without lower-casing.
                    if (HappyGoAdapter.isRedirect(mRedirectUrl)) {
                        super.setHttpResult(mRedirectUrl);
                        break;
                    }

                    if (super.isMartAuthValidated()) {
                        // The token is refreshed only inside the redirect branch, so a plain
                        // response retries with the request unchanged.
                        mRequest.setAuthToken();
                    }
                }
                
            } catch (SocketTimeoutException e) {
            	// A timeout only sets a message; the loop still continues while isOverInvoke is
            	// false.
            	mAdapter.setMessage("Time out (30005)!");
            } catch (ClientProtocolException e) {
            	HrDebug.e(e);
            } catch (ParseException e) {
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
