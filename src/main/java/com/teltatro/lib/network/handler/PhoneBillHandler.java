/*
 * TradingResult handler with empty onPreTask and onLoading; subclasses supply onRedirect,
 * completion and failure.
 */
package com.teltatro.lib.network.handler;

import com.teltatro.lib.module.result.TradingResult;

public abstract class PhoneBillHandler implements IHrTaskHandler<TradingResult>{
    @Override
    public void onLoading(){}

    @Override
    public void onPreTask(){}

    public abstract void onRedirect(String url);
}
