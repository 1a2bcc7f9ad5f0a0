package com.teltatro.lib.module.config;

/**
 * 主要用於Hiiir網路連線狀態型別
 *
 */
public enum HrHttpStatus {
	/**
	 * 連線失敗
	 */
	Fail{
		// Only Fail overrides toString; every other constant prints its own name, e.g. "TimeOut".
		public String toString(){
			return "fail";
		}
	},
	/**
	 * 連線成功狀態
	 */
	Correct,
	/**
	 * 處理中
	 */
	Processing,
	/**
	 * 未處裡
	 */
	Initial,
	/**
	 * 無連線
	 */
	NoNetwork,
	/**
	 * 網路重新轉址
	 */
	MovedUrl,
	/**
	 * 連線逾時
	 */
	TimeOut,
	/**
	 * 無會員資料
	 */
	NoMemberData,
	/**
	 * 無法解析
	 */
	ParseError,
	/**
	 * 尚未登入
	 */
	NotLogin,
	/**
	 * 尚未同意使用者條款
	 */
	NonAgreeUserGuide
	
}
