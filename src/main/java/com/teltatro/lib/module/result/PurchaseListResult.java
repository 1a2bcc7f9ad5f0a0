/*
 * Accumulates purchase records page by page against a server total; its order-named methods hold
 * PurchaseDataJson items, and hasNextPage compares their count with the total set by setTotal.
 */
package com.teltatro.lib.module.result;

import com.teltatro.lib.module.response.mart.trading.PurchaseDataJson;

import java.util.ArrayList;
import java.util.List;

public class PurchaseListResult {

    private List<PurchaseDataJson> mPurchaseList;
    private int                    mTotal;
    private int                    mCurrentPage;

    public PurchaseListResult() {

        mTotal = 0;
        mCurrentPage = 0;

    }

    public void setTotal(int total) {
        this.mTotal = total;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Creates the list on first call and returns the live list, so an addAll by the caller also
     * raises getCount.
     */
    public List<PurchaseDataJson> getOrderList() {
        if (mPurchaseList == null) {
            mPurchaseList = new ArrayList<PurchaseDataJson>();
        }
        return mPurchaseList;
    }

    /**
     * A null list makes ArrayList.addAll throw NullPointerException.
     */
    public void addOrderList(List<PurchaseDataJson> list) {
        getOrderList().addAll(list);
    }

    public void addOrderData(PurchaseDataJson data) {
        getOrderList().add(data);
    }

    public int getCount() {
        return getOrderList().size();
    }

    public boolean hasNextPage() {
        // False whenever total is 0. Otherwise it is true while the count is below
        // total, e.g. false with total 10 and 10 items.
        return (mTotal != 0) && getCount() < mTotal ? true : false;
    }

}
