/*
 * Gives each request body format its MIME type string through toString.
 */
package com.teltatro.lib.module.options;

/**
 * 表頭類型
 * 用於說明傳送資料型態
 * 
 *
 */
public enum ContentType {
	
	Json{
		public String toString(){
			return "application/json";
		}
	},
	Encode{
		public String toString(){
			return "application/x-www-form-urlencoded";
		}
	}
}
