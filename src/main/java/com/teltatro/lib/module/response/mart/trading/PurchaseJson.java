/*
 * Gson model for a single purchase reply: serial, product id and amount, which stay "" or 0 when
 * their keys are absent.
 */
package com.teltatro.lib.module.response.mart.trading;

import com.google.gson.annotations.SerializedName;

public class PurchaseJson {
    private static final String SN = "Sn";
    private static final String P_ID = "ProductId";
    private static final String AMOUNT = "Amount";

    @SerializedName(SN) private String mSn = "";
    @SerializedName(P_ID) private String mProdId = "";
    @SerializedName(AMOUNT) private int mAmount = 0;

    public String getSn() {
        return mSn;
    }

    public String getProductId() {
        return mProdId;
    }

    public int getAmount() {
        return mAmount;
    }
}
