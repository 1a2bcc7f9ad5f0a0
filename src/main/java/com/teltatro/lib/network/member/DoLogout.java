/*
 * Posts a logout request built from the app key and token; the context argument is accepted but
 * not kept.
 */
package com.teltatro.lib.network.member;

import android.content.Context;

import com.teltatro.lib.module.request.member.LogoutRequest;
import com.teltatro.lib.network.AbsPostNet;

import java.io.IOException;

public class DoLogout extends AbsPostNet<LogoutRequest, Boolean> {
  private LogoutRequest mLogoutRequest;

  public DoLogout(String appKey, String token, Context context) {
    mLogoutRequest = new LogoutRequest(appKey, token);
  }

  /**
   * Returns true whenever invoke completes. An IOException propagates to the caller, and the empty
   * setResult leaves the response unread.
   */
  public Boolean execute(String api) throws IOException {
    mLogoutRequest.build();

    setRequest(mLogoutRequest);
    invoke(api);
    setResult();

    return true;
  }

  @Override
  protected void setResult() {

  }
}
