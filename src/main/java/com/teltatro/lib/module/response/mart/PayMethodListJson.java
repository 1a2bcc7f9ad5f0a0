/*
 * One payment-method entry read by Gson. Numeric fields are kept as strings and converted when
 * read, so each int getter parses on every call and throws NumberFormatException for a missing or
 * non-numeric value.
 */
package com.teltatro.lib.module.response.mart;

import com.google.gson.annotations.SerializedName;
import com.teltatro.lib.module.options.TranscationTool;

import java.util.Map;

public class PayMethodListJson {

    protected static final String RES_ID = "Id";
    @SerializedName(RES_ID)
    private String mId;

    protected static final String RES_BILL_ID = "BillingId";
    @SerializedName(RES_BILL_ID)
    private String mBillId;


    protected static final String RES_TYPE = "Type";
    @SerializedName(RES_TYPE)
    private String mType;

    protected static final String RES_NAME = "Name";
    @SerializedName(RES_NAME)
    private String mName;

    protected static final String RES_URI = "Uri";
    @SerializedName(RES_URI)
    private String mUri;

    protected static final String RES_SCHEMA = "Schema";
    @SerializedName(RES_SCHEMA)
    private Map<String, String> mSchema;

    protected static final String RES_PIC = "Pic";
    @SerializedName(RES_PIC)
    private String mPic;

    protected static final String RES_PROMO = "Promo";
    @SerializedName(RES_PROMO)
    private String mPromp;

    public int getId() { return Integer.valueOf(mId); }
    public int getBillId() { return Integer.valueOf(mBillId); }
    /**
     * Maps the numeric "Type" through TranscationTool.getKey; for example, "2" becomes getKey(2).
     */
    public TranscationTool getTransType() { return TranscationTool.getKey(Integer.valueOf(mType)); }
    public int getType() { return Integer.valueOf(mType); }

    public String getTitle() { return mName; }
    public String getUri() { return mUri; }

    /**
     * The "Schema" object as string keys and values; null when the key is absent.
     */
    public Map<String, String> getParaList() { return mSchema; }

    public String getPicUri() { return mPic; }
    public String getPromp() { return mPromp; }
    
}
