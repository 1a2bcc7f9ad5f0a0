/*
 * Order list response in which TradingBase reads Status and Message. getData stores and returns an
 * empty OrderListJson whenever "Data" was missing or null.
 */
package com.teltatro.lib.module.response.mart.trading;

import com.google.gson.annotations.SerializedName;

public class OrderListResultJson extends TradingBase {
    @SerializedName("Data") private OrderListJson mData;

    public OrderListJson getData() {
        if (mData == null) {
            mData = new OrderListJson();
        }

        return mData;
    }
}
