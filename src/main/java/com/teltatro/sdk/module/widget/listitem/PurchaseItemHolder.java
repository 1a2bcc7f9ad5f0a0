/*
 * Holds an order row's four text views, set once when PurchaseItemAdapter inflates the row and
 * read back each time that row is reused for another order.
 */
package com.teltatro.sdk.module.widget.listitem;

import android.widget.TextView;

public class PurchaseItemHolder {
	private TextView mTextAppName;
	private TextView mTextInfo;
	private TextView mTextPrice;
	private TextView mTextTime;
	
	public void setAppname(TextView view) {
		this.mTextAppName = view;
	}
	
	public TextView getAppname() {
		return this.mTextAppName;
	}
	
	public void setItemInfo(TextView view) {
		this.mTextInfo = view;
	}
	
	public TextView getItemInfo() {
		return this.mTextInfo;
	}
	
	public void setPrice(TextView view) {
		this.mTextPrice = view;
	}
	
	public TextView getPrice() {
		return this.mTextPrice;
	}
	
	public void setTime(TextView view) {
		this.mTextTime = view;
	}
	
	public TextView getTime() {
		return this.mTextTime;
	}
}
