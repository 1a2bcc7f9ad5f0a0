/*
 * Base for trading responses that reads top-level Status and Message strings; four result classes
 * in this package extend it and add their own "Data" field.
 */
package com.teltatro.lib.module.response.mart.trading;

import com.google.gson.annotations.SerializedName;
import com.teltatro.lib.module.response.AbsResMartBase;

public class TradingBase extends AbsResMartBase {
    @SerializedName("Status") protected String mStatus = "";
    @SerializedName("Message") private String mMsg = "";

    @Override
    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMsg;
    }
}
