/*
 * Fetches a list with GetDynamicList on a background thread and hands it to a DynamicListHandler.
 * doInBackground records the reply's message as a redirect URL when ResParserAdapter says it is
 * one. onPostExecute then reports success with the list or failure with the message, and hides the
 * loading view.
 */
package com.teltatro.lib.network.task;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.teltatro.lib.module.adapter.AbsResBaseAdapter;
import com.teltatro.lib.module.adapter.DynamicListAdapter;
import com.teltatro.lib.module.adapter.ResParserAdapter;
import com.teltatro.lib.network.handler.DynamicListHandler;
import com.teltatro.lib.network.mart.GetDynamicList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executors;

public class HrDynamicListTask<Result> extends HrBaseAsyncTask<Void, Void, ArrayList<Result>> {
  private GetDynamicList<Result> mListing;
  /**
   * Separate from the base class's private mUrl: this one holds only a redirect target, written on
   * the worker thread and read through getRedirectUrl.
   */
  private String mUrl;
  protected String getRedirectUrl() {
    return mUrl;
  }

  public HrDynamicListTask(Context context, Type type, String authKey, Map<String, String> paraList, String clientId, String appPackageName, String appVersionCode) {
    mListing = new GetDynamicList<>(context, type, authKey, paraList, clientId, appPackageName, appVersionCode);
  }

  public void executeTask(DynamicListHandler<Result> handler) {
    setHandler(handler);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      executeOnExecutor(Executors.newCachedThreadPool());
    } else {
      execute();
    }
  }

  @Override
  protected AbsResBaseAdapter<ArrayList<Result>> doInBackground(Void... params) {
    DynamicListAdapter<Result> resAdapter = mListing.execute(getUrl());
    // The lower-cased message is tested but the original is stored, so the URL keeps its case. A
    // null message would throw here.
    if (ResParserAdapter.isRedirect(resAdapter.getMessage().toLowerCase())) {
      mUrl = resAdapter.getMessage();
    }

    return resAdapter;
  }

  @Override
  protected void onPostExecute(AbsResBaseAdapter<ArrayList<Result>> result) {
    // The redirect URL is not passed to the handler here; only success or failure is reported.
    if (getHandler() != null) {
      if(result.isSuccess()) {
        getHandler().onCompleted(result.getData());
      } else {
        getHandler().onFailed(result.getMessage());
      }
    }

    if (getLoadingView() != null && getLoadingView().getVisibility() == View.VISIBLE) {
      getLoadingView().setVisibility(View.GONE);
    }
  }
}
