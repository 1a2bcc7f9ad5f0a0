package com.teltatro.lib.network.handler;

import com.teltatro.lib.module.result.TradingResult;

/**
 * 取得會員餘額
 */
public abstract class GetUserSurplusHandler implements IHrTaskHandler<TradingResult>{

}
