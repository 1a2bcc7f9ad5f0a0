/*
 * Makes a payment through UseDynamicPay and reports the outcome to a DynamicPayHandler. If the
 * first reply names a redirect, it is saved for the handler. If instead it succeeds with status
 * "processing", a second status query is sent, keyed by the serial from the first reply's data.
 * onPostExecute then chooses between redirect, completion and failure. The payment URL comes from
 * setUrl and the status URL from setStatusUrl, and both must be set before the task runs.
 */
package com.teltatro.lib.network.task;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.adapter.AbsResBaseAdapter;
import com.teltatro.lib.module.adapter.DynamicPayAdapter;
import com.teltatro.lib.module.response.mart.ipay.IpayDataJson;
import com.teltatro.lib.module.response.mart.trading.DynamicPayResJson;
import com.teltatro.lib.network.handler.DynamicPayHandler;
import com.teltatro.lib.network.mart.UseDynamicPay;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class HrDynamicPayTask<Result> extends HrBaseAsyncTask<Void, Void, DynamicPayResJson<Result>> {
  private UseDynamicPay<Result> mBilling;
  /**
   * The context, key, client ID, package and version are kept so the status query can be built
   * with the same values as the payment call.
   */
  private Context mContext;
  private String mAuthKey;
  private String mClientId;
  private String mPackageName;
  private String mVersion;

  public void setStatusUrl(String url) {
    mStatusUrl = url;
  }

  private String mStatusUrl;

  protected String getRedirectUrl() {
    return mUrl;
  }

  /**
   * Set only when the first reply is a redirect; whether it is set decides if onPostExecute calls
   * onRedirect.
   */
  private String mUrl;

  public HrDynamicPayTask(Context context, Type type, String authKey, Map<String, String> paraList, String clientId, String appPackageName, String appVersionCode) {
    mContext = context;
    mAuthKey = authKey;
    mClientId = clientId;
    mPackageName = appPackageName;
    mVersion = appVersionCode;
    mBilling = new UseDynamicPay<>(context, type, authKey, paraList, clientId, appPackageName, appVersionCode);
  }

  public void executeTask(DynamicPayHandler<Result> handler) {
    setHandler(handler);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      executeOnExecutor(Executors.newCachedThreadPool());
    } else {
      execute();
    }
  }

  @Override
  protected AbsResBaseAdapter<DynamicPayResJson<Result>> doInBackground(Void... params) {
    DynamicPayAdapter<Result> resAdapter = mBilling.execute(getUrl());
    // The redirect check comes first, so a redirecting reply never triggers the status query.
    if (DynamicPayAdapter.isRedirect(resAdapter.getMessage())) {
      mUrl = resAdapter.getMessage();
    } else if (resAdapter.isSuccess() && resAdapter.getData() != null &&
            resAdapter.getData().getStatus()!= null &&
            resAdapter.getData().getStatus().equalsIgnoreCase("processing")) {
      Map<String, String> lhm = new LinkedHashMap<>();
      // The nested data is cast to IpayDataJson; any other payload type throws ClassCastException
      // here.
      lhm.put("Sn", ((IpayDataJson)resAdapter.getData().getData()).getSn());
      // The status query uses a fixed IpayDataJson type token rather than the caller's type, and
      // its parameter map holds only "Sn".
      UseDynamicPay<Result> task = new UseDynamicPay<>(mContext, new TypeToken<DynamicPayResJson<IpayDataJson>>() {}.getType(), mAuthKey, lhm, mClientId, mPackageName, mVersion);
      // The status reply replaces the first reply, so the handler sees the outcome of the status
      // query.
      resAdapter = task.executeForStatus(mStatusUrl);
    }

    return resAdapter;
  }

  @Override
  protected void onPostExecute(AbsResBaseAdapter<DynamicPayResJson<Result>> result) {
    if (getHandler() != null) {
      // A redirect is reported only when the reply also succeeded; a failed reply goes to onFailed
      // even if a redirect URL was saved. The cast holds when the handler came from executeTask.
      if (result.isSuccess() && getRedirectUrl() != null) {
        ((DynamicPayHandler<Result>)getHandler()).onRedirect(getRedirectUrl());
      } else if (result.isSuccess()) {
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
