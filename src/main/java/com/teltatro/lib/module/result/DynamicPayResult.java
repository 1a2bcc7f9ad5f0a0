/*
 * Mutable holder of deposit, amount, reimburse and account values whose setters return this, so a
 * result can be built in one chain such as new DynamicPayResult().setDeposit(100).setAmount(80).
 */
package com.teltatro.lib.module.result;

public class DynamicPayResult {

    private int    mDeposit;
    private int    mAmount;
    private int    mReimburse;
    private String mAccount;

    /**
     * Starts at zero amounts and an empty account, so unset values never read as null.
     */
    public DynamicPayResult() {
        this.mDeposit = 0;
        this.mAmount = 0;
        this.mReimburse = 0;
        this.mAccount = "";
    }

    public int getDeposit() {
        return mDeposit;
    }

    public DynamicPayResult setDeposit(int mDeposit) {
        this.mDeposit = mDeposit;
        return this;
    }

    public int getAmount() {
        return mAmount;
    }

    public DynamicPayResult setAmount(int mAmount) {
        this.mAmount = mAmount;
        return this;
    }

    public int getReimburse() {
        return mReimburse;
    }

    public DynamicPayResult setReimburse(int mReimburse) {
        this.mReimburse = mReimburse;
        return this;
    }

    public String getAccount() {
        return mAccount;
    }

    public DynamicPayResult setAccount(String mAccount) {
        this.mAccount = mAccount;
        return this;
    }
}
