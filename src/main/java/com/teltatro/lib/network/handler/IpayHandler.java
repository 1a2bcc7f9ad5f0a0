/*
 * IpayDataJson task handler with empty onPreTask and onLoading, plus onProcessing for a trade
 * number.
 */
package com.teltatro.lib.network.handler;

import com.teltatro.lib.module.response.mart.ipay.IpayDataJson;

public abstract class IpayHandler implements IHrTaskHandler<IpayDataJson>{
    @Override
    public void onLoading(){}

    @Override
    public void onPreTask(){}

    public abstract void onProcessing(String tradeNo);
}
