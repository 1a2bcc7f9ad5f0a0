/*
 * Handler for a DynamicPayResJson result with empty onPreTask and onLoading; subclasses also
 * receive a redirect URL and a trade number.
 */
package com.teltatro.lib.network.handler;

import com.teltatro.lib.module.response.mart.trading.DynamicPayResJson;

/**
 * on 動態付款
 */
public abstract class DynamicPayHandler<T> implements IHrTaskHandler<DynamicPayResJson<T>>{
    @Override
    public void onLoading(){}

    @Override
    public void onPreTask(){}

    public abstract void onRedirect(String url);
    public abstract void onProcessing(String tradeNo);
}
