/*
 * Gson model for a page of orders: a Total count and a Content list of OrderDataJson.
 */
package com.teltatro.lib.module.response.mart.trading;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrderListJson {
    private static final String RES_TOTAL = "Total";
    private static final String RES_CONTENT = "Content";

    @SerializedName(RES_TOTAL) private int mTotal = 0;
    @SerializedName(RES_CONTENT) private List<OrderDataJson> mContent;

    public int getTotal() {
        return mTotal;
    }

    public List<OrderDataJson> getContent() {
        // A missing or null list is replaced by an empty ArrayList stored in the field, so later
        // calls return that same list.
        if (mContent == null) {
            mContent = new ArrayList<>();
        }

        return mContent;
    }
}
