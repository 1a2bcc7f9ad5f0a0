/*
 * Deprecated AsyncTask base that forwards the task lifecycle to an optional handler and toggles an
 * optional loading view. onPreExecute and onPostExecute run on the UI thread, so the view is shown
 * before the work and hidden after it. The raw background result goes to onCompleted with no
 * success check, and the handler and the view are each null-checked.
 */
package com.teltatro.lib.network.task;

import android.os.AsyncTask;
import android.view.View;

import com.teltatro.lib.network.handler.IHrTaskHandler;

@Deprecated
public abstract class HrAsyncTask<Params, Progress, ResAdapter> extends AsyncTask<Params, Progress, ResAdapter> {
  private IHrTaskHandler<ResAdapter> mHandler;
  private View loadingView;
  private String mUrl;

  public void setHandler(IHrTaskHandler<ResAdapter> handler) {
    mHandler = handler;
  }

  public HrAsyncTask<Params, Progress, ResAdapter> setLoadingView(View view) {
    this.loadingView = view;
    return this;
  }

  public View getLoadingView() {
    return this.loadingView;
  }

  protected void setApiLink(String link) {
    mUrl = link;
  }

  protected String getApiLink() {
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
  protected void onPostExecute(ResAdapter result) {
    super.onPostExecute(result);

    if (mHandler != null) {
      mHandler.onCompleted(result);
    }
    // Hides the view only if it is still visible, so a view already hidden elsewhere keeps its
    // state.
    if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
      loadingView.setVisibility(View.GONE);
    }
  }
}
