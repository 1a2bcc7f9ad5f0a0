/*
 * Balance numbers read from a "Data" object. Amount defaults to -1 so a reply without it can be
 * told apart; deposit and withdraw default to 0.
 */
package com.teltatro.lib.module.response.mart;

import com.google.gson.annotations.SerializedName;

public class SurplusData {
	
    @SerializedName(RES_AMOUNT)
    private int amount = -1;
    private static final String RES_AMOUNT = "Amount";
    
    @SerializedName(RES_DESPOIT)
    private int deposit = 0;
    /**
     * Gson matches keys exactly, so the body must use this exact spelling for deposit to be read.
     */
    private static final String RES_DESPOIT = "Despoit";
    
    @SerializedName(RES_WITHDRAW)
    private int withdraw = 0;
    private static final String RES_WITHDRAW = "Withdraw";
    
    public int getAmount(){ return this.amount; }
    public int getDeposit(){ return this.deposit; }
    public int getWithdraw(){ return this.withdraw; }
    

    /**
     * Not annotated, so Gson would bind it to a key named "account".
     */
    private String account = "";
    public void setAccount(String account) { this.account = account; }
    public String getAccount() { return account; }

}
