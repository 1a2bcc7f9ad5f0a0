/*
 * Fetches the member's own record by GET, with redirects followed, and wraps it in a MemberRes.
 * The status is set from the HTTP code before build reads the body. The finally block makes sure
 * setResult runs even when the call throws, so callers always get the same MemberRes object back.
 */
package com.teltatro.lib.network.member;

import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.request.member.MeRequest;
import com.teltatro.lib.module.response.member.MemberRes;
import com.teltatro.lib.network.AbsGetNet;
import com.teltatro.lib.utils.HrDebug;

import java.io.IOException;

import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class GetMemoryInfo extends AbsGetNet<MeRequest, MemberRes> {
  private MeRequest mMeRequest;
  private MemberRes mMemInfo;

  public GetMemoryInfo(String appKey, String token) {
    mMeRequest = new MeRequest(appKey, token);
    mMemInfo = new MemberRes();
  }

  @Override
  public MemberRes execute(String api) {
    mMeRequest.build();

    try {
      setRequest(mMeRequest);
      switchHandlerRedirect(true);
      invoke(api);
    } catch (ClientProtocolException e) {
      HrDebug.e(e);
    } catch (ParseException e) {
      HrDebug.e(e);
    } catch (IOException e) {
      HrDebug.e(e);
    } finally {
      setResult();
    }

    return mMemInfo;
  }

  @Override
  protected void setResult() {
    // Only HTTP 200 counts as Correct; every other code, a redirect status included, becomes Fail.
    if (getHttpCode() == HttpStatus.SC_OK) mMemInfo.setStatus(HrHttpStatus.Correct);
    else mMemInfo.setStatus(HrHttpStatus.Fail);

    mMemInfo.build(getHttpCode(), getHttpResult());
  }
}
