/*
 * Balance reply made of "Status" and "Data", with amount, deposit and withdraw passed through from
 * SurplusData. Account and email carry no annotation, so Gson would match them only to keys
 * literally named mAccount and mEmail; callers set them with the setters.
 */
package com.teltatro.lib.module.response.mart;

import com.google.gson.annotations.SerializedName;
import com.teltatro.lib.module.response.AbsResMartBase;

public class Surplus extends AbsResMartBase {

	@SerializedName(RES_STATUS)
	protected String mStatus = "";
	
	/**
	 * The default gives amount -1, which SurplusRes treats as "no balance".
	 */
	@SerializedName(RES_DATA)
    private SurplusData mData = new SurplusData();
	
	private String mAccount = "";
    private String mEmail = "";
    
public String getStatus() { return mStatus; }
	
	public int getAmount() { return this.mData.getAmount(); }	
	public int getDeposit() { return this.mData.getDeposit(); }
	public int getWithdraw() { return this.mData.getWithdraw(); }
	
	//---------------------------------------------------------//
	
    public void setAccount(String account) { mAccount = account; }
    public String getAccount() { return mAccount; }
    
    public void setEmail(String email) { mEmail = email; }
    public String getEmail() { return mEmail; }

}
