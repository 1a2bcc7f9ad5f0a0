package com.teltatro.lib.module.config;

/**
 * API版本設定
 *
 */
public enum HrApiVersion {
	
	/**
	 * 最新版本
	 */
	Lastest{
		// Lastest and V3 return the same path, so either one builds the same URL.
		public String toString(){
			return "/api/v3";
		}
	},
	/**
	 * Mobile Web 路徑
	 */
	MobileWeb{
		public String toString(){ return "/mobile"; }
	},
		/**
	 * API VERSION 3
	 */
	V3{
		public String toString(){
			return "/api/v3";
		}
	}
}
