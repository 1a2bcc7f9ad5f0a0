/*
 * Keeps the text views of one order row so that OrderItemAdapter can refill them without looking
 * them up again, and each getter returns null until its setter runs.
 */
package com.teltatro.sdk.module.widget.listitem;

import android.widget.TextView;

public class OrderItemHolder {
	private TextView mTextAmount ;
	private TextView mTextPaymethod ;
	private TextView mTextDate ;
	private TextView mTextTime ;
	
	public void setAmount(TextView view) {
		mTextAmount = view ;
	}
	
	public TextView getAmount() {
		return mTextAmount ;
	}
	
	public void setPaymethod(TextView view) {
		mTextPaymethod = view ;
	}
	
	public TextView getPaymethod() {
		return mTextPaymethod ;
	}
	
	public void setDate(TextView view) {
		mTextDate = view ;
	}
	
	public TextView getDate() {
		return mTextDate ;
	}
	
	public void setTime(TextView view) {
		mTextTime = view;
	}
	
	public TextView getTime() {
		return mTextTime ;
	}
}
