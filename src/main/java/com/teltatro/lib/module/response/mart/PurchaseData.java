/*
 * Purchase details under "Data": the serial number from "Sn" and the product id from "ProductId",
 * both "" when absent.
 */
package com.teltatro.lib.module.response.mart;

import com.google.gson.annotations.SerializedName;

public class PurchaseData {
	
	@SerializedName(SN)
	private String mSn = "";
    private static final String SN = "Sn";
    
    @SerializedName(P_ID)
    private String mProdId = "";
    private static final String P_ID = "ProductId";

    public String getSn() { return mSn; }

    public String getProductId() { return mProdId; }

}
