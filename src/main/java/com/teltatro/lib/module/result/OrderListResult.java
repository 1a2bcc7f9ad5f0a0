/*
 * Accumulates orders page by page against a server total: callers add each page with addOrderList
 * or addOrderData, set the total, and ask hasNextPage whether more remain. The list is created
 * lazily on first access and handed out live, so changes through getOrderList change getCount too.
 */
package com.teltatro.lib.module.result;

import com.teltatro.lib.module.response.mart.trading.OrderDataJson;

import java.util.ArrayList;
import java.util.List;

public class OrderListResult {

    private List<OrderDataJson> mOrderList;
    private int                 mTotal;
    private int                 mCurrentPage;

    public OrderListResult() {
        mTotal = 0;
        mCurrentPage = 0;
    }

    public void setTotal(int total) {
        this.mTotal = total;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public List<OrderDataJson> getOrderList() {
        if (mOrderList == null) {
            mOrderList = new ArrayList<OrderDataJson>();
        }
        return mOrderList;
    }

    /**
     * A null list makes ArrayList.addAll throw NullPointerException.
     */
    public void addOrderList(List<OrderDataJson> list) {
        getOrderList().addAll(list);
    }

    public void addOrderData(OrderDataJson data) {
        getOrderList().add(data);
    }

    public int getCount() {
        return getOrderList().size();
    }

    /**
     * False whenever total is 0. Otherwise it is true while the count is below
     * total, e.g. false with total 20 and 20 items, true with 19.
     */
    public boolean hasNextPage() {
        return (mTotal != 0) && (getCount() < mTotal) ? true : false;
    }
}
