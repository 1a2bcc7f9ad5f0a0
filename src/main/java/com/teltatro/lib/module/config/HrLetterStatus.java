package com.teltatro.lib.module.config;

/**
 * Case choice for the first letter: forced uppercase, forced lowercase, or Normal as the plain
 * state.
 */
public enum HrLetterStatus {
	/**
	 * 一般狀態
	 */
	Normal,
	/**
	 * 第一字大寫
	 */
	Uppercase,
	/**
	 * 第一字小寫
	 */
	Lowercase
}
