/*
 * Builds a billing request with a service ID and amount taken from a billing type. Outside the
 * formal environment both are forced by the Test type, so callers' type and amount are ignored
 * there.
 */
package com.teltatro.lib.module.request.mart;

import android.content.Context;

import com.teltatro.lib.HrConfig;
import com.teltatro.lib.module.config.HrMyCardBillingType;
import com.teltatro.lib.module.options.ContentType;
import com.teltatro.lib.module.request.AbsReqMartBase;

public class MyCardBillingRequest extends AbsReqMartBase{
	
	private static final String S_ID = "ServiceId";
	private static final String AMOUNT ="amount";
	private HrMyCardBillingType mType;
	private int mAmount = 0;
	
	public MyCardBillingRequest(Context context , HrMyCardBillingType type , int amount , String appPackageName , String appVersion)
	{
		super(context);
        setPackageName(appPackageName);
        setAppVersion(appVersion);
		// Outside the formal environment, always bill with the Test type
		mType = !HrConfig.SDK_ENV.equals(HrConfig.SdkEnv.Formal) ? HrMyCardBillingType.Test : type;
		mAmount = amount;
	}
	
	/**
	 * A null type only surfaces here, as an ExceptionInInitializerError, when build or
	 * getParaString first reads the service ID or amount.
	 */
	private HrMyCardBillingType getType()
	{
		if(mType == null)
		{
			throw new ExceptionInInitializerError("Billing type is nullable");
		}
		else
		{
			return mType;
		}
	}
	public String getServiceId()
	{
		return getType().toString();
	}
	/**
	 * With the Test type the amount is fixed at 50, so a request for 300 outside the formal
	 * environment still sends 50.
	 */
	public int getAmount()
	{
		return getType().equals(HrMyCardBillingType.Test)?50:mAmount;
	}
	@Override
	public void build() {
		setAuthToken();
		putBodyData(S_ID, getServiceId());
		putBodyData(AMOUNT, getAmount());
		setCheckSum(this);
		setContentType(ContentType.Encode);
	}

	@Override
	public String getParaString() {
		// Uses the same getters as build, so body and string always agree, e.g. the Test type
		// yields its name followed by "50".
		return getServiceId() + getAmount();
	}

}
