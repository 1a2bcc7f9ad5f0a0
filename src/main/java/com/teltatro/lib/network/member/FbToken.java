/*
 * Exchanges an Fb token for a member login by POST, with redirect handling turned on. execute
 * catches each kind of failure and writes a numbered message into the response adapter. It still
 * calls setResult, so the adapter is always built from whatever HTTP code and body the base class
 * holds.
 */
package com.teltatro.lib.network.member;

import android.content.Context;

import com.teltatro.lib.module.adapter.FbTokenAdapter;
import com.teltatro.lib.module.request.FbLoginRequest;
import com.teltatro.lib.network.AbsPostNet;
import com.teltatro.lib.utils.HrDebug;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class FbToken extends AbsPostNet<FbLoginRequest, FbTokenAdapter> {
  private FbLoginRequest mRequest;
  private FbTokenAdapter mResponse;

  public FbToken(Context context, String appKey, String token) {
    mRequest = new FbLoginRequest(appKey);
    mRequest.setFbToken(token);
    mResponse = new FbTokenAdapter();
  }

  public FbTokenAdapter execute(String api) {
    try {
      mRequest.build();
      setRequest(mRequest);
      // Redirect handling is switched on before invoke so that it applies to this call.
      switchHandlerRedirect(true);
      invoke(api);
    } catch (SocketTimeoutException e) {
      mResponse.setMessage("Time out (30501)!");
      HrDebug.e(e);
    } catch (ClientProtocolException e) {
      mResponse.setMessage("Client error (30504)!");
      HrDebug.e(e);
    } catch (ParseException e) {
      mResponse.setMessage("Parse error (30502)!");
      HrDebug.e(e);
    } catch (IOException e) {
      mResponse.setMessage("Login error (30503)!");
      HrDebug.e(e);
    } catch (NullPointerException e) {
      mResponse.setMessage(e.toString());
      HrDebug.e(e);
    } catch (Exception e) {
      mResponse.setMessage("Something error (30505)!");
      HrDebug.e(e);
    }

    // Runs after a normal return and after any caught exception alike, so a failed call still
    // returns a built adapter.
    setResult();
    return mResponse;
  }

  @Override
  protected void setResult() {
    mResponse.build(getHttpCode(), getHttpResult());
  }
}
