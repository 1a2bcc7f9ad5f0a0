/*
 * TradingResult task handler that also receives a redirect URL.
 */
package com.teltatro.lib.network.handler;

import com.teltatro.lib.module.result.TradingResult;

public abstract class HappyGoHandler implements IHrTaskHandler<TradingResult>{
    public abstract void onRedirect(String url);
}
