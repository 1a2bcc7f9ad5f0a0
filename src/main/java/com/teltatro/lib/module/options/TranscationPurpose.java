/*
 * Maps the two transaction purposes to and from integer codes 1 and 2 through a static map built
 * once from every constant.
 */
package com.teltatro.lib.module.options;

import android.annotation.SuppressLint;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TranscationPurpose {
	Buy(1),
	Prepaid(2);
	
	@SuppressLint("UseSparseArrays")
	private static Map<Integer,TranscationPurpose> mList = new HashMap<Integer, TranscationPurpose>();
	
	static
	{
	    for (TranscationPurpose type : EnumSet.allOf(TranscationPurpose.class))
	    {
	        mList.put(type.getValue(), type);
	    }
	}
	
	//////////////////////////////////////////
	// Custom Functions
	
	public static TranscationPurpose getKey(int value)
	{
	    // Returns null for any other code, including 0, so callers must check the result before
	    // switching on it.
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
	
	private TranscationPurpose(int value)
	{
		mValue = value;
	}
	
}
