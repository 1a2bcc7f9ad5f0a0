/*
 * Maps account states between their backend integer codes and lowercase strings: a static map
 * built once from every constant serves integer lookups, while string lookups compare against each
 * constant's toString.
 */
package com.teltatro.lib.module.config;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Teltatro APP帳號狀態
 * 與後端對應帳號狀態
 * 
 *
 */
public enum HrActStatus {
	Active(0){
		public String toString(){
			return "active";
		}
	},
	Inactive(1){
		public String toString(){
			return "inactive";
		}
	},
	
	Disable(2){
		public String toString(){
			return "disable";
		}
	};	
	
	//////////////////////////////////////////
	// Custom Functions
	private static Map<Integer,HrActStatus> mList = new HashMap<Integer, HrActStatus>();
	
	static
	{
	    for (HrActStatus word : EnumSet.allOf(HrActStatus.class))
	    {
	        mList.put(word.getValue(), word);
	    }
	}
	
	/**
	 * 依狀態字串回傳帳號狀態列舉，無法對應時為 Inactive
	 * @param status 狀態字串
	 * @return
	 */
	public static HrActStatus getKey(String status)
	{
		// Anything that is neither "disable" nor "active" falls back to Inactive, including
		// "Active" with a capital letter, because equals is case-sensitive; a null status throws
		// NullPointerException.
		HrActStatus result = Inactive;
		
		if (status.equals(Disable.toString())){
			result = Disable;
		}else if (status.equals(Active.toString())){
			result = Active;
		}
		
	    return result;
	}
	
	public static HrActStatus getKey(int value)
	{
	    // Codes other than 0, 1 or 2 return null.
	    return mList.get(value);
	}

	public int getValue()
	{
		return mValue;
	}

	////////////////////////////////////////////
	// Data
	private int mValue;
	
	//////////////////////////////////////////
	// Constructor
	private HrActStatus(int value)
	{
		mValue = value;
	}
}
