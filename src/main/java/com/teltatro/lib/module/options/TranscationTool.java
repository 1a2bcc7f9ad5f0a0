/*
 * Maps transaction tools to and from integer codes through a static map built from every constant;
 * codes run from -1 for Init to 7 for Svc, each distinct, so every constant gets its own map
 * entry.
 */
package com.teltatro.lib.module.options;

import android.annotation.SuppressLint;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TranscationTool {
	Init(-1),
	Commodity(0), CreditCard(1), MyCardTelecom(2),
	MyCard(3), CashRebate(4), Price(5), PhoneBill(6), Svc(7);
	
	@SuppressLint("UseSparseArrays")
	private static Map<Integer,TranscationTool> mList = new HashMap<Integer, TranscationTool>();
	
	static
	{
	    for (TranscationTool type : EnumSet.allOf(TranscationTool.class))
	    {
	        mList.put(type.getValue(), type);
	    }
	}
	
	//////////////////////////////////////////
	// Custom Functions
	
	public static TranscationTool getKey(int value)
	{
	    // Codes outside -1 to 7 return null.
	    return mList.get(value);
	}
	
	public int getValue() { 
		return mValue; 
	}
	
	//////////////////////////////////////////
	// Data
	
	private int mValue;
	
	//////////////////////////////////////////
	// Constructor
	
	private TranscationTool(int value)
	{
		mValue = value;
	}
}
