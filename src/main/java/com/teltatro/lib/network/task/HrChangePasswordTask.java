/*
 * Runs ChangePassword off the UI thread and reports a Boolean outcome to the handler. executeTask
 * sets the handler and starts the task. The URL must already be set with setUrl, since
 * doInBackground reads getUrl.
 */
package com.teltatro.lib.network.task;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.teltatro.lib.module.adapter.AbsResBaseAdapter;
import com.teltatro.lib.module.adapter.ChangePasswordAdapter;
import com.teltatro.lib.network.handler.ChangePasswordHandler;
import com.teltatro.lib.network.member.ChangePassword;

import java.util.concurrent.Executors;

public class HrChangePasswordTask extends HrBaseAsyncTask<Void, Void, Boolean> {
  private ChangePassword mChangePassword;
  private ChangePasswordAdapter mResult;

  public HrChangePasswordTask(Context context, String key, String token, String oriPassword,
                              String newPassword) {
    mChangePassword = new ChangePassword(context, key, token, oriPassword, newPassword);
  }

  public void executeTask(ChangePasswordHandler handler) {
    setHandler(handler);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // On API 11 and above, each call gets a new cached thread pool, so the task runs in parallel
      // rather than on AsyncTask's default serial executor.
      executeOnExecutor(Executors.newCachedThreadPool());
    } else {
      execute();
    }
  }

  @Override
  protected AbsResBaseAdapter<Boolean> doInBackground(Void... params) {
    // The outcome is kept in a field rather than returned. onPostExecute reads mResult, so the
    // null return value is never used.
    mResult = mChangePassword.execute(getUrl());

    return null;
  }

  @Override
  protected void onPostExecute(AbsResBaseAdapter<Boolean> result) {
    // Overrides the base version, which would dereference the null result, and does not call
    // super. The failure message is taken from the adapter's data object.
    if (getHandler() != null) {
      if (mResult.isSuccess()) {
        getHandler().onCompleted(true);
      } else {
        getHandler().onFailed(mResult.getData().getMessage());
      }
    }

    if (getLoadingView() != null && getLoadingView().getVisibility() == View.VISIBLE) {
      getLoadingView().setVisibility(View.GONE);
    }
  }

}
