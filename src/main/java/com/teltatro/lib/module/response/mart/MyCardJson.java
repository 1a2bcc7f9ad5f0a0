/*
 * MyCard balance reply: "Status", "Message" and a "Data" object whose amount, deposit and withdraw
 * are passed through unchanged.
 */
package com.teltatro.lib.module.response.mart;

import com.google.gson.annotations.SerializedName;
import com.teltatro.lib.module.response.AbsResMartBase;

public class MyCardJson extends AbsResMartBase {

    /**
     * Created up front so the getters work when "Data" is absent, returning amount -1 and 0 for
     * the other two.
     */
    @SerializedName(RES_DATA)
    private SurplusData data = new SurplusData();

    @SerializedName(RES_MSG)
    private String msg = "";

    @SerializedName(RES_STATUS)
    protected String mStatus = "";

    @Override
    public String getStatus() { return mStatus; }

    public String getMessage() { return msg; }

    public int getAmount() { return data.getAmount(); }

    public int getDeposit() { return data.getDeposit(); }

    public int getWithdraw() { return data.getWithdraw(); }

}
