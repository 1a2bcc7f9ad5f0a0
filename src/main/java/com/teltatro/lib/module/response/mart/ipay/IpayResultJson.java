/*
 * Gson model for the top-level ipay response, reading "Status" and "Message" strings and a nested
 * IpayDataJson that carries its own separate status.
 */
package com.teltatro.lib.module.response.mart.ipay;

import com.google.gson.annotations.SerializedName;
import com.teltatro.lib.module.response.AbsResMartBase;

public class IpayResultJson extends AbsResMartBase {
    @SerializedName("Data") private IpayDataJson mData = new IpayDataJson();

    @SerializedName("Status") protected String mStatus = "";
    @SerializedName("Message") private String mMessage = "";

    public IpayDataJson getData() {
        return mData;
    }

    /**
     * Overriding the base getStatus lets code holding an AbsResMartBase read this class's own
     * Status field.
     */
    @Override
    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }
}
