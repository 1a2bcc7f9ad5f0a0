/*
 * Gson model for one order entry: amount, method code and display name, user name, a status string
 * and a raw CreateTime string. getTime and getDate reformat CreateTime through HrTime. For an
 * empty string they return "" without calling it; otherwise any ParseException passes on to the
 * caller. getDateTime returns the string unchanged.
 */
package com.teltatro.lib.module.response.mart.trading;

import com.google.gson.annotations.SerializedName;
import com.teltatro.lib.utils.HrTime;

import java.text.ParseException;

public class OrderDataJson {
    private static final String RES_AMOUNT = "Amount";
    private static final String RES_METHOD = "Method";
    private static final String RES_METHOD_NAME = "MethodName";
    private static final String RES_USER_NAME = "UserName";
    private static final String RES_DATA_STATUS = "Status";
    private static final String RES_CREATE_TIME = "CreateTime";

    @SerializedName(RES_AMOUNT)
    private int mAmount = 0;
    @SerializedName(RES_METHOD) private String mMethod = "";
    @SerializedName(RES_METHOD_NAME) private String mMethodName = "";
    @SerializedName(RES_USER_NAME) private String mUser = "";
    @SerializedName(RES_DATA_STATUS) private String mDataStatus = "";
    @SerializedName(RES_CREATE_TIME) private String mDate = "";

    public int getAmount() {
        return mAmount;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getMethodName() {
        return mMethodName;
    }

    public String getUserName() {
        return mUser;
    }

    public String getDataStatus() {
        return mDataStatus;
    }

    public String getTime() throws ParseException {
        String time = "";
        // The literal-first check does not catch null, so an explicit JSON null for CreateTime is
        // passed on to HrTime.
        if (!"".equals(mDate)) {
            time = HrTime.getTimeFromDateTimeFormat(mDate);
        }

        return time;
    }

    public String getDate() throws ParseException {
        String date = "";
        if (!"".equals(mDate)) {
            date = HrTime.getDateFromDateTimeFormat(mDate);
        }

        return date;
    }

    /**
     * This method declares ParseException although it only returns the field, so callers still
     * need a catch or throws clause.
     */
    public String getDateTime() throws ParseException {
        return mDate;
    }
}
