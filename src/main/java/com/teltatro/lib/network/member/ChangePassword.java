/*
 * Sends a password change as a PUT and clears the local login once the server reports success. The
 * constructor fills one request with the key, token and both passwords. execute builds that
 * request, hands it to the base class and invokes the given API. It then fills the result adapter
 * from the HTTP code and body.
 */
package com.teltatro.lib.network.member;

import android.content.Context;

import com.teltatro.lib.module.adapter.ChangePasswordAdapter;
import com.teltatro.lib.module.request.member.ChangePasswordRequest;
import com.teltatro.lib.network.AbsPutNet;
import com.teltatro.lib.utils.HrDebug;
import com.teltatro.lib.utils.HrPreferences;

import java.io.IOException;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class ChangePassword extends AbsPutNet<ChangePasswordRequest, ChangePasswordAdapter> {
  private ChangePasswordRequest mChangeReq;
  private Context mContext;
  private ChangePasswordAdapter mResult;

  public ChangePassword(Context context, String key, String token, String oriPassword,
                        String newPassword) {
    mContext = context;
    mChangeReq = new ChangePasswordRequest(key, token);
    mChangeReq.setOriginalPassword(oriPassword);
    mChangeReq.setNewPassword(newPassword);
    mResult = new ChangePasswordAdapter();
  }

  /**
   * Protocol, parse and I/O exceptions are only logged, so on failure the caller still gets the
   * same adapter, which setResult may not have filled.
   */
  public ChangePasswordAdapter execute(String api) {
    mChangeReq.build();
    try {
      setRequest(mChangeReq);
      invoke(api);
      setResult();

      // Logout runs only after setResult, because success is judged from the adapter that
      // setResult has just built.
      if (mResult.isSuccess()) HrPreferences.logout(this.mContext);

    } catch (ClientProtocolException e) {
      //todo : need more error case
      HrDebug.e(e);
    } catch (ParseException e) {
      HrDebug.e(e);
    } catch (IOException e) {
      HrDebug.e(e);
    }

    return mResult;
  }

  @Override
  protected void setResult() {
    mResult.build(getHttpCode(), getHttpResult());
  }
}
