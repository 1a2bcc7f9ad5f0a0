/*
 * Mart order reply: "Status" plus the order id carried as the "Data" string, both defaulting to
 * "".
 */
package com.teltatro.lib.module.response.mart;

import com.google.gson.annotations.SerializedName;
import com.teltatro.lib.module.response.AbsResMartBase;

public class OrderId extends AbsResMartBase {

	@SerializedName(RES_STATUS)
	protected String mStatus = "";	
	
    @SerializedName(RES_DATA)
    private String mData = "";

	@Override
	public String getStatus() { return mStatus; }

    public String getId() { return mData; }

}
