/*
 * Phone-bill payment task. executeTask attaches a PhoneBillHandler and starts the work.
 * doInBackground sends the UsePhoneBill request and keeps a redirect address if the reply message
 * is one. onPostExecute then routes the result to the handler. The handler must be set before
 * execution because onPostExecute reads it afterwards. mUrl is written on the worker thread and
 * read on the UI thread once the work has finished.
 */
package com.teltatro.lib.network.task;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.teltatro.lib.module.adapter.AbsResBaseAdapter;
import com.teltatro.lib.module.adapter.PhoneBillAdapter;
import com.teltatro.lib.module.result.TradingResult;
import com.teltatro.lib.network.handler.PhoneBillHandler;
import com.teltatro.lib.network.mart.UsePhoneBill;

import java.util.concurrent.Executors;

/**
 * 電話帳單付款
 * 
 * 呼叫 {@link #executeTask(PhoneBillHandler)} 執行請求, <br>
 * Android 3.0(11) 以上的版本會以獨立的執行緒池執行.
 * 
 */
public class HrUsePhoneBillTask extends HrBaseAsyncTask<Void, Void, TradingResult> {

    /**
     * 重導向的網址
     */
    private String mUrl;

    /**
     * 請求電話帳單付款
     */
    private UsePhoneBill mBilling;

    public HrUsePhoneBillTask(Context ctx, String authKey, String appName, int amount,
                              String appPackageName, String appVersionCode) {
        mBilling = new UsePhoneBill(ctx, authKey, appName, amount, appPackageName, appVersionCode);
    }

    /**
     * 執行電話帳單的認證請求
     * + Android 3.0(11) 以上的版本以執行緒池執行, 否則以一般方式執行.
     *
     * @param handler
     */
    public void executeTask(PhoneBillHandler handler) {
        setHandler(handler);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Each call creates a new cached thread pool, so this task does not wait behind other
            // tasks on the default serial executor.
            this.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            execute();
        }
    }

    @Override
    protected AbsResBaseAdapter<TradingResult> doInBackground(Void... params) {
        PhoneBillAdapter resAdapter = this.mBilling.execute(this.getUrl());
        // Only a message that PhoneBillAdapter.isRedirect accepts is kept. Otherwise mUrl stays
        // null and the result is handled as an ordinary completion or failure.
        if (PhoneBillAdapter.isRedirect(resAdapter.getMessage())) {
            mUrl = resAdapter.getMessage();
        }
        return resAdapter;
    }

    @Override
    protected void onPostExecute(AbsResBaseAdapter<TradingResult> result) {
        // 當轉向 API 網址時, 回傳值是由本地端負責
        if (this.getHandler() != null) {
            // Order matters: a successful result with a stored redirect goes to onRedirect instead
            // of onCompleted, so the handler receives exactly one callback.
            if (result.isSuccess() && this.getRedirectUrl() != null) {
                ((PhoneBillHandler) this.getHandler()).onRedirect(this
                        .getRedirectUrl());
            } else if (result.isSuccess()) {
                this.getHandler().onCompleted(result
                        .getData());
            } else {
                this.getHandler().onFailed(result
                        .getMessage());
            }
        }

        // This runs even when no handler is set, so a visible loading view is hidden in every
        // case.
        if (this.getLoadingView() != null
                && this.getLoadingView().getVisibility() == View.VISIBLE) {
            this.getLoadingView().setVisibility(View.GONE);
        }
    }

    /**
     * Stays null until doInBackground has seen a redirect message.
     */
    protected String getRedirectUrl() {
        return mUrl;
    }
}
