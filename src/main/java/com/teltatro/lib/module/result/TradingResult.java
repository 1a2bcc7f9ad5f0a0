/*
 * Mutable holder for a trade's deposit, amount, reimburse, account and order sn, with setters
 * returning this so values can be set in one chain.
 */
package com.teltatro.lib.module.result;

public class TradingResult {

    private int    mDeposit;
    private int    mAmount;
    private int    mReimburse;
    private String mAccount;
    private String mOrderSn;

    /**
     * Numbers start at zero and strings empty, so a getter never returns null unless a setter is
     * given null.
     */
    public TradingResult() {
        mDeposit = 0;
        mAmount = 0;
        mReimburse = 0;
        mAccount = "";
        mOrderSn = "";
    }

    public int getDeposit() {
        return mDeposit;
    }

    public TradingResult setDeposit(int mDeposit) {
        this.mDeposit = mDeposit;
        return this;
    }

    public int getAmount() {
        return mAmount;
    }

    public TradingResult setAmount(int mAmount) {
        this.mAmount = mAmount;
        return this;
    }

    public int getReimburse() {
        return mReimburse;
    }

    public TradingResult setReimburse(int mReimburse) {
        this.mReimburse = mReimburse;
        return this;
    }

    public String getAccount() {
        return mAccount;
    }

    public TradingResult setAccount(String mAccount) {
        this.mAccount = mAccount;
        return this;
    }

    public String getOrderSn() {
        return mOrderSn;
    }

    /**
     * Like the other setters it returns this, e.g. setAmount(50).setOrderSn(sn) sets both on the
     * same object.
     */
    public TradingResult setOrderSn(String mOrderSn) {
        this.mOrderSn = mOrderSn;
        return this;
    }
}
