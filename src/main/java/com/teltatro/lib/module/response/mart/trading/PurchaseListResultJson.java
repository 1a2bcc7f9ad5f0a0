/*
 * Purchase list response built on TradingBase; getData lazily stores an empty PurchaseListJson
 * when "Data" is absent or null, so it never returns null.
 */
package com.teltatro.lib.module.response.mart.trading;

import com.google.gson.annotations.SerializedName;

public class PurchaseListResultJson extends TradingBase {
    @SerializedName("Data") private PurchaseListJson mData;

    public PurchaseListJson getData() {
        if (mData == null) {
            mData = new PurchaseListJson();
        }

        return mData;
    }
}
