/*
 * Gson model for one purchase record: item info, amount, app name, an integer status converted to
 * MartOrderStatus, and a CreateTime string reformatted through HrTime.
 */
package com.teltatro.lib.module.response.mart.trading;

import com.google.gson.annotations.SerializedName;
import com.teltatro.lib.module.options.MartOrderStatus;
import com.teltatro.lib.utils.HrTime;

import java.text.ParseException;

public class PurchaseDataJson {
    private static final String RES_INFO = "ItemInfo";
    private static final String RES_AMOUNT = "Amount";
    private static final String RES_DATA_STATUS = "Status";
    private static final String RES_CREATE_TIME = "CreateTime";
    private static final String RES_APPNAME = "AppName";

    @SerializedName(RES_INFO) private String mInfo = "";
    @SerializedName(RES_AMOUNT) private int mAmount = 0;
    @SerializedName(RES_CREATE_TIME) private String mDate = "";
    /**
     * Status is numeric here, unlike OrderDataJson's string status; getDataStatus maps it with
     * MartOrderStatus.getKey on each call.
     */
    @SerializedName(RES_DATA_STATUS) private int mDataStatus = 0;
    @SerializedName(RES_APPNAME) private String mAppName = "";

    public String getItemInfo() {
        return mInfo;
    }

    public int getAmount() {
        return mAmount;
    }

    public String getAppName() {
        return mAppName;
    }

    public MartOrderStatus getDataStatus() {
        return MartOrderStatus.getKey(mDataStatus);
    }

    public String getTime() throws ParseException {
        String time = "";
        // getTime returns "" for an empty CreateTime without calling HrTime. Otherwise the string
        // goes to HrTime.getDateTimeByIsoDateTimeFormat, and its ParseException reaches the
        // caller.
        if (!"".equals(mDate)) {
            time = HrTime.getDateTimeByIsoDateTimeFormat(mDate);
        }

        return time;
    }
}
