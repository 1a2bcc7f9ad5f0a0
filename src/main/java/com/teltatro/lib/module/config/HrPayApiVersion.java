/*
 * Gives each pay API version's path prefix through toString; Lastest and V1 match.
 */
package com.teltatro.lib.module.config;

/**
 * API版本設定
 *
 */
public enum HrPayApiVersion {
	
	/**
	 * 最新版本
	 */
	Lastest{
		public String toString(){
			return "/api/v1";
		}
	},
	/**
	 * API VERSION 1
	 */
	V1{
		public String toString(){
			return "/api/v1";
		}
	}
}
