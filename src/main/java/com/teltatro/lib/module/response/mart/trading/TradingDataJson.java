/*
 * Balance figures read from JSON as int amount, deposit and withdraw, plus an account string that
 * the four-argument constructor fills.
 */
package com.teltatro.lib.module.response.mart.trading;

import com.google.gson.annotations.SerializedName;

public class TradingDataJson {
    private static final String RES_AMOUNT = "Amount";
    /**
     * Gson fills mDeposit only from a JSON key spelled exactly as this constant, "Despoit".
     */
    private static final String RES_DESPOIT = "Despoit";
    private static final String RES_WITHDRAW = "Withdraw";


    @SerializedName(RES_AMOUNT) private int mAmount;
    @SerializedName(RES_DESPOIT) private int mDeposit;
    @SerializedName(RES_WITHDRAW) private int mWithdraw;

    /**
     * Without a SerializedName, Gson with default settings matches this field by its own name,
     * "mAccount".
     */
    private String mAccount;

    public int getAmount() { return mAmount; }
    public int getDeposit() { return mDeposit; }
    public int getWithdraw() { return mWithdraw; }
    public String getAccount() { return mAccount; }

    public TradingDataJson(String account, int amount, int deposit, int withdraw) {
        mAccount = account;
        mAmount = amount;
        mDeposit = deposit;
        mWithdraw = withdraw;
    }

    /**
     * The no-arg constructor lets Gson start from zero amounts and an empty account; IpayDataJson
     * also uses it to build its default Data.
     */
    public TradingDataJson() {
        mAmount = 0;
        mDeposit = 0;
        mWithdraw = 0;
        mAccount = "";
    }
}
