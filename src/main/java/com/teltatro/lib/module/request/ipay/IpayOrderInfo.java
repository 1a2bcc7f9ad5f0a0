/*
 * Holds one order line for Gson. Each private field maps to the JSON key in the public constant
 * beside it, and @Expose keeps the field when Gson is set to skip unannotated ones.
 */
package com.teltatro.lib.module.request.ipay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IpayOrderInfo {
	
	@SerializedName(NAME)
	@Expose
	private String mName;
	public final static String NAME = "itemName";  
	
	@SerializedName(AMOUNT)
	@Expose
	private float mAmount;
	public final static String AMOUNT = "amount";
	
	@SerializedName(PRICE)
	@Expose
	private float mUnitPrice;
	public final static String PRICE = "unitPrice";
	
	@SerializedName(COUNT)
	@Expose
	private int mCount;
	public final static String COUNT = "count";
	
	@SerializedName(MESSAGE)
	@Expose
	private String mMessage;
	public final static String MESSAGE = "message";

}
