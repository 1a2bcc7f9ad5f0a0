/*
 * Wraps one HfPayRes created with the result and fills its sn, product id and amount from a
 * PurchaseJson; getPayRes returns that same instance each time.
 */
package com.teltatro.lib.module.result;

import com.teltatro.friday.platform.HfPayRes;
import com.teltatro.lib.module.response.mart.trading.PurchaseJson;

public class PurchaseResult {

    private HfPayRes mResult;

    public PurchaseResult() {
        mResult = new HfPayRes();
    }

    public void setPayRes(PurchaseJson res) {
        mResult.setSn(res.getSn());
        mResult.setProductId(res.getProductId());
        mResult.setAmount(res.getAmount());
    }

    public HfPayRes getPayRes() {
        return mResult;
    }
}
