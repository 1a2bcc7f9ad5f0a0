/*
 * Sends a GET with the app key and token and returns a RefreshRes built from the reply. Unlike
 * GetMemoryInfo, this call does not switch on redirect handling, and it sets no status before
 * build.
 */
package com.teltatro.lib.network.member;

import com.teltatro.lib.module.request.member.StatusRequest;
import com.teltatro.lib.module.response.member.RefreshRes;
import com.teltatro.lib.network.AbsGetNet;
import com.teltatro.lib.utils.HrDebug;

import java.io.IOException;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class RefreshToken extends AbsGetNet<StatusRequest, RefreshRes> {
  private StatusRequest mStatusRequest;
  private RefreshRes mRefresh;

  public RefreshToken(String appKey, String token) {
    mStatusRequest = new StatusRequest(appKey, token);
    mRefresh = new RefreshRes();
  }

  @Override
  public RefreshRes execute(String api) {
    mStatusRequest.build();

    try {
      setRequest(mStatusRequest);
      invoke(api);
    } catch (ClientProtocolException e) {
      HrDebug.e(e);
    } catch (ParseException e) {
      HrDebug.e(e);
    } catch (IOException e) {
      HrDebug.e(e);
    } finally {
      // Placed in finally so the result is built from the base class's code and body even after a
      // logged exception.
      setResult();
    }

    return mRefresh;
  }

  @Override
  protected void setResult() {
    mRefresh.build(getHttpCode(), getHttpResult());
  }
}
