/*
 * Generic mart response whose "Data" payload is read as type T, alongside Status and Message
 * strings.
 */
package com.teltatro.lib.module.response.mart.trading;

import com.google.gson.annotations.SerializedName;
import com.teltatro.lib.module.response.AbsResMartBase;

public class DynamicPayResJson<T> extends AbsResMartBase {
    @SerializedName("Data") private T mData;

    public T getData() {
        return mData;
    }

    @SerializedName("Status") protected String mStatus = "";
    @SerializedName("Message") private String mMessage = "";

    private Class<T> clazz;

    /**
     * This one-argument constructor is the only one, so Gson has no no-arg constructor to call and
     * allocates instances without running it or the field initializers; an absent Status or
     * Message is then null rather than "".
     */
    public DynamicPayResJson(Class<T> clazz){
        this.clazz = clazz;
    }

    @Override
    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

}
