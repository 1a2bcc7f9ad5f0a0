/*
 * One price entry read by Gson: id, billing id, price, bonus, name, end time, picture and promo
 * text, all held as strings. The numeric getters convert on each call; for example, Price "150"
 * gives 150, while a missing key throws NumberFormatException.
 */
package com.teltatro.lib.module.response.mart;

import com.google.gson.annotations.SerializedName;

public class PriceListJson {

    protected static final String RES_ID = "Id";
    @SerializedName(RES_ID)
    private String mId;

    protected static final String RES_BILL_ID = "BillingId";
    @SerializedName(RES_BILL_ID)
    private String mBillId;

    protected static final String RES_PRICE = "Price";
    @SerializedName(RES_PRICE)
    private String mPrice;

    protected static final String RES_BONUS = "Bonus";
    @SerializedName(RES_BONUS)
    private String mBonus;

    protected static final String RES_NAME = "Name";
    @SerializedName(RES_NAME)
    private String mName;

    protected static final String RES_ENDTIME = "EndTime";
    @SerializedName(RES_ENDTIME)
    private String mEndTime;

    protected static final String RES_PIC = "Pic";
    @SerializedName(RES_PIC)
    private String mPic;

    protected static final String RES_PROMO = "Promo";
    @SerializedName(RES_PROMO)
    private String mPromp;

    public int getId() { return Integer.valueOf(mId); }
    public int getBillId() { return Integer.valueOf(mBillId); }
    
    
    public String getName() { return mName; }
    public String getPromp() { return mPromp; }
    public String getPicUrl() { return mPic; }

    /**
     * Integer.valueOf accepts only whole numbers, so a value such as "9.5" throws as well.
     */
    public int getPrice() { return Integer.valueOf(mPrice); }
    public int getBonus() { return Integer.valueOf(mBonus);	}

}
