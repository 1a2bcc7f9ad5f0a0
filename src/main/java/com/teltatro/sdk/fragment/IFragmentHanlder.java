/*
 * Declares two void, no-argument listener methods.
 */
package com.teltatro.sdk.fragment;

public interface IFragmentHanlder {
	public void onActivityListener();
	public void onBackbuttonListener();
}
