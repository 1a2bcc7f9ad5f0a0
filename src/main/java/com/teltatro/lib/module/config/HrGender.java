/*
 * Maps member gender between backend integer codes, English strings and Chinese display names; a
 * static map filled from every constant serves integer lookups, and string lookups compare with
 * each constant's toString.
 */
package com.teltatro.lib.module.config;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Hiiir會員性別
 * 與後端對應性別狀態
 * 
 *
 */
public enum HrGender {
	Male(1){
		public String toString(){
			return "Male";
		}
	},
	Female(2){
		public String toString(){
			return "Female";
		}
	},
	
	None(0){
		public String toString(){
			return "None";
		}
	};
	
	//////////////////////////////////////////
	// Custom Functions
	private static Map<Integer,HrGender> mList = new HashMap<Integer, HrGender>();
	
	static
	{
	    for (HrGender word : EnumSet.allOf(HrGender.class))
	    {
	        mList.put(word.getValue(), word);
	    }
	}
	
	/**
	 * 依性別字串回傳性別列舉，無法對應時為 None
	 * @param gender 性別字串
	 * @return
	 */
	public static HrGender getKey(String gender)
	{
		// The comparison is case-sensitive, so "male" yields None; a null argument throws
		// NullPointerException.
		HrGender result = None;
		
		if (gender.equals(Male.toString())){
			result = Male;
		}else if (gender.equals(Female.toString())){
			result = Female;
		}
		
	    return result;
	}
	
	public static HrGender getKey(int value)
	{
	    // Returns null for any code other than 0, 1 or 2.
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
	private HrGender(int value)
	{
		mValue = value;
	}
	
	/**
	 * 取得性別字串中文敘述
	 * @param gender
	 * @return
	 */
	public static String getName(HrGender gender) {
		// None keeps this not-set label; a null gender makes the switch throw
		// NullPointerException.
		String name = "尚未設定";
		switch (gender) {
		case Female:
			name = "女";
			break;
		case Male:
			name = "男";
			break;
		default:
			break;
		}
		return name;
	}
}
