/*
 * Mart purchase reply: "Status", "Message" and a "Data" object holding a serial number and a
 * product id.
 */
package com.teltatro.lib.module.response.mart;

import com.google.gson.annotations.SerializedName;
import com.teltatro.lib.module.response.AbsResMartBase;

public class Purchase extends AbsResMartBase {

    @SerializedName(RES_STATUS)
    protected String mStatus = "";

    @Override
    public String getStatus() { return mStatus; }

    /**
     * Created up front so getData is non-null when "Data" is absent; its fields then stay "".
     */
    @SerializedName(RES_DATA)
    private PurchaseData mData = new PurchaseData();

    @SerializedName(RES_MSG)
    private String mMessage = "";

    public PurchaseData getData() { return mData; }
    public String getMessage() { return mMessage; }

}
