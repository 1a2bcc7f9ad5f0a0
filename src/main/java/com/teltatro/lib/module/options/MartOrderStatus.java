/*
 * Maps mart order states to and from integer codes through a static map filled from every
 * constant; failure and authorization use the negative codes -2 and -1.
 */
package com.teltatro.lib.module.options;

import android.annotation.SuppressLint;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum MartOrderStatus {
	Fail (-2),
	Auth (-1),
	Initial(0),
	Success(1);
	
	@SuppressLint("UseSparseArrays")
	private static Map<Integer,MartOrderStatus> mList = new HashMap<Integer, MartOrderStatus>();
	
	/**
	 * Runs after all constants exist, because enum constants initialize before other static code.
	 */
	static
	{
	    for (MartOrderStatus type : EnumSet.allOf(MartOrderStatus.class))
	    {
	        mList.put(type.getValue(), type);
	    }
	}
	
	//////////////////////////////////////////
	// Custom Functions
	
	public static MartOrderStatus getKey(int value)
	{
	    // Unknown codes return null.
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
	
	private MartOrderStatus(int value)
	{
		mValue = value;
	}
}
