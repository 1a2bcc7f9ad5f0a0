/*
 * Maps mart order payment methods to and from integer codes 0 to 5 through a static map built from
 * every constant.
 */
package com.teltatro.lib.module.options;

import android.annotation.SuppressLint;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum MartOrderMethod {
	Default(0), 
	Mycard(1), 
	WalkGame(2),
	Ipay(3),
	Coupon(4),
	System(5);
	
	/**
	 * Lint prefers SparseArray for integer keys; a HashMap is kept here.
	 */
	@SuppressLint("UseSparseArrays")
	private static Map<Integer,MartOrderMethod> mList = new HashMap<Integer, MartOrderMethod>();
	
	static
	{
	    for (MartOrderMethod type : EnumSet.allOf(MartOrderMethod.class))
	    {
	        mList.put(type.getValue(), type);
	    }
	}
	
	//////////////////////////////////////////
	// Custom Functions
	
	public static MartOrderMethod getKey(int value)
	{
	    // Returns null for any code outside 0 to 5.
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
	
	private MartOrderMethod(int value)
	{
		mValue = value;
	}
}
