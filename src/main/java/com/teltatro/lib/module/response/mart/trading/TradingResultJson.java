/*
 * Trading response that adds a TradingDataJson "Data"; unlike its sibling results, getData returns
 * null when the key is missing.
 */
package com.teltatro.lib.module.response.mart.trading;

import com.google.gson.annotations.SerializedName;

public class TradingResultJson extends TradingBase {
    @SerializedName("Data")
    private TradingDataJson mData;

    public TradingDataJson getData() {
        return mData;
    }
}
