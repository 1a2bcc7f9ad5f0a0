/*
 * Single purchase response built on TradingBase, whose getData substitutes and keeps an empty
 * PurchaseJson when "Data" is missing.
 */
package com.teltatro.lib.module.response.mart.trading;

import com.google.gson.annotations.SerializedName;

public class PurchaseResultJson extends TradingBase {
    @SerializedName("Data") private PurchaseJson mData;

    public PurchaseJson getData() {
        if (mData == null) {
            mData = new PurchaseJson();
        }

        return mData;
    }
}
