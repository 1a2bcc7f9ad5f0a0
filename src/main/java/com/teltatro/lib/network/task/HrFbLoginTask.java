/*
 * Logs a member in with an Fb token, then authorizes the market account, all on a background
 * thread. The Fb token is exchanged for a member token, and if that reply lacks a member ID, the
 * member record is fetched with the new token. The member ID and token then go to the market auth
 * call. On success both tokens and the account are saved in preferences, and the resulting status
 * tells onPostExecute whether to report completion, an unaccepted user guide or a failure.
 */
package com.teltatro.lib.network.task;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.teltatro.lib.api.teltatro.HrMemberApi;
import com.teltatro.lib.api.mart.HrMartApi;
import com.teltatro.lib.module.adapter.AbsResBaseAdapter;
import com.teltatro.lib.module.adapter.AuthTokenAdapter;
import com.teltatro.lib.module.adapter.FbLoginAdapter;
import com.teltatro.lib.module.adapter.FbTokenAdapter;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.member.MemberRes;
import com.teltatro.lib.network.handler.FbLoginHandler;
import com.teltatro.lib.network.member.FbToken;
import com.teltatro.lib.utils.HrPreferences;

import java.util.concurrent.Executors;

public class HrFbLoginTask extends HrBaseAsyncTask<Void, Void, Boolean> {
  private String mAppKey;
  private Context mContext;
  private String mAuthCode;
  private String mFbToken;

  public void executeTask(FbLoginHandler handler) {
    setHandler(handler);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      executeOnExecutor(Executors.newCachedThreadPool());
    } else {
      execute();
    }
  }

  public HrFbLoginTask(Context context, String appKey, String authCode, String fbToken) {
    mContext = context;
    mAppKey = appKey;
    mAuthCode = authCode;
    mFbToken = fbToken;
  }

  @Override
  protected AbsResBaseAdapter<Boolean> doInBackground(Void... params) {
    FbLoginAdapter result = new FbLoginAdapter();
    try {
      FbToken fb = new FbToken(mContext, mAppKey, mFbToken);

      HrMemberApi memberApi = new HrMemberApi(mAppKey);
      // The URL comes from an HrMemberApi built with the same app key, and that same object later
      // serves the member info lookup.
      FbTokenAdapter fbAdapter = fb.execute(memberApi.getFacebookUrl());
      if (!fbAdapter.isSuccess()) {
        // Only the message is set here; the status stays as the new adapter left it.
        result.setMessage(fbAdapter.getMessage());
      } else {
        String teltatroToken = fbAdapter.getData().getToken();
        // Member info is fetched only when the token reply lacks a member or its ID, so the user
        // ID read below can come from either source.
        if (fbAdapter.getData().getMember() == null || fbAdapter.getData().getMember().getId() == null) {
          memberApi.setToken(teltatroToken);
          MemberRes member = memberApi.info();
          member.getData();
          fbAdapter.getData().setMember(member.getData());
        }

        String userId = fbAdapter.getData().getMember().getId();
        HrMartApi marketApi = new HrMartApi();
        AuthTokenAdapter auth = marketApi.auth(mAuthCode, userId, teltatroToken);
        if (!auth.isSuccess()) {
          result.setMessage(auth.getMessage());
        } else {
          // Preferences are written only after the market auth succeeds, so a failed auth stores
          // nothing from this method.
          HrPreferences.login(mContext, teltatroToken);
          HrPreferences.setAcct(mContext, userId);
          HrPreferences.setAccessToken(mContext, auth.getData().getToken(), auth.getData().getUser());

          // A user who has not accepted the guide is still saved as logged in, but the task
          // returns NonAgreeUserGuide status.
          if (!auth.getData().isAgreeUserGuide()) {
            result.setStatus(HrHttpStatus.NonAgreeUserGuide);
          } else {
            result.setStatus(HrHttpStatus.Correct);
          }
        }
      }
    } catch (Exception e) {
      // Any exception, including a NullPointerException from missing response data, becomes Fail
      // with the exception's description as the message.
      result.setStatus(HrHttpStatus.Fail);
      result.setMessage(e.toString());
    }

    return result;
  }

  @Override
  protected void onPostExecute(AbsResBaseAdapter<Boolean> result) {
    // The cast holds because doInBackground returns a FbLoginAdapter on every path.
    FbLoginAdapter res = (FbLoginAdapter)result;

    if (getHandler() != null) {
      FbLoginHandler handler = (FbLoginHandler)getHandler();
      // Success is checked first, so the user-guide branch is reached only when the result is not
      // a success.
      if(res.isSuccess()) {
        handler.onCompleted(result.getData());
      } else if(!res.isAgreeUserGuide()) {
        handler.onNonAgreeUserGuider();
      } else {
        handler.onFailed(result.getMessage());
      }
    }

    if (getLoadingView() != null && getLoadingView().getVisibility() == View.VISIBLE) {
      getLoadingView().setVisibility(View.GONE);
    }
  }
}
