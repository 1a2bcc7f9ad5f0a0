/*
 * AsyncTask base whose background result is an adapter wrapping the payload. Before the work
 * starts, the handler gets onPreTask and the loading view is shown. Each progress update calls
 * onLoading. Afterwards the adapter's success flag picks onCompleted with the data or onFailed
 * with the message. Subclasses must set the URL with setUrl before running and read it back in
 * doInBackground.
 */
package com.teltatro.lib.network.task;

import android.os.AsyncTask;
import android.view.View;

import com.teltatro.lib.module.adapter.AbsResBaseAdapter;
import com.teltatro.lib.network.handler.IHrTaskHandler;

public abstract class HrBaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, AbsResBaseAdapter<Result>> {
  private IHrTaskHandler<Result> mHandler;
  private View loadingView;
  private String mUrl;

  public void setHandler(IHrTaskHandler<Result> handler) {
    mHandler = handler;
  }

  protected IHrTaskHandler<Result> getHandler() {
    return mHandler;
  }

  public HrBaseAsyncTask<Params, Progress, Result> setLoadingView(View view) {
    this.loadingView = view;
    return this;
  }

  public View getLoadingView() {
    return this.loadingView;
  }

  public void setUrl(String link) {
    mUrl = link;
  }

  protected String getUrl() {
    return mUrl;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    if (mHandler != null) {
      mHandler.onPreTask();
    }
    if (loadingView != null) {
      loadingView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onProgressUpdate(Progress... values) {
    super.onProgressUpdate(values);

    if (mHandler != null) {
      mHandler.onLoading();
    }
  }

  @Override
  protected void onPostExecute(AbsResBaseAdapter<Result> result) {
    super.onPostExecute(result);

    if (mHandler != null) {
      // result is dereferenced whenever a handler is set. doInBackground must therefore return an
      // adapter unless a subclass overrides this method, as HrChangePasswordTask does.
      if(result.isSuccess()) {
        mHandler.onCompleted(result.getData());
      } else {
        mHandler.onFailed(result.getMessage());
      }
    }

    if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
      loadingView.setVisibility(View.GONE);
    }
  }
}
