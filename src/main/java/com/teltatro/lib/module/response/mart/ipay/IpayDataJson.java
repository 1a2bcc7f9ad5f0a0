/*
 * Gson model for the "Data" object of an ipay response: a status string, an "Sn" string and a
 * nested TradingDataJson of amount, deposit and withdraw figures. The field initializers give ""
 * and an empty TradingDataJson, and these stay in place when a key is absent from the JSON.
 */
package com.teltatro.lib.module.response.mart.ipay;

import com.google.gson.annotations.SerializedName;
import com.teltatro.lib.module.response.mart.trading.TradingDataJson;

public class IpayDataJson {
    private static final String RES_STATUS = "Status";
    private static final String RES_SN = "Sn";
    private static final String RES_DATA = "Data";

    @SerializedName(RES_STATUS) private String mStatus = "";
    @SerializedName(RES_SN) private String mSn = "";
    @SerializedName(RES_DATA) private TradingDataJson mData = new TradingDataJson();

    public String getStatus() {
        return mStatus;
    }

    public String getSn() {
        return mSn;
    }

    public TradingDataJson getData() {
        return mData;
    }
}
