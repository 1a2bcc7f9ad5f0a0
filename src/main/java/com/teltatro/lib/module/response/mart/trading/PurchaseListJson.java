/*
 * Gson model for a page of purchases: a Total count and a Content list of PurchaseDataJson.
 */
package com.teltatro.lib.module.response.mart.trading;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PurchaseListJson {
    private static final String RES_TOTAL = "Total";
    private static final String RES_CONTENT = "Content";

    @SerializedName(RES_TOTAL) private int mTotal = 0;
    @SerializedName(RES_CONTENT) private List<PurchaseDataJson> mContent;

    public int getTotal() {
        return mTotal;
    }

    public List<PurchaseDataJson> getContent() {
        // A missing list is replaced with an empty ArrayList kept in the field, so callers can
        // iterate without a null check.
        if (mContent == null) {
            mContent = new ArrayList<>();
        }
        
        return mContent;
    }
}
