package com.teltatro.lib.network.handler;

import com.teltatro.lib.module.result.PurchaseListResult;

/**
 * 取得商品購買明細資料
 */
public abstract class GetPurchaseListHandler implements IHrTaskHandler<PurchaseListResult>{
}
