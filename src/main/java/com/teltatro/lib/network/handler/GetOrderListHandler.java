package com.teltatro.lib.network.handler;

import com.teltatro.lib.module.result.OrderListResult;

/**
 * 取得訂單資料
 */
public abstract class GetOrderListHandler implements IHrTaskHandler<OrderListResult>{


}
