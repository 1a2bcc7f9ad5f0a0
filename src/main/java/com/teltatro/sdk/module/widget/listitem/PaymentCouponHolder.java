/*
 * Holds the views of one payment-option row, including an input area with a text field and a send
 * button, so they can be filled without repeated lookups. The visibility and click helpers act
 * only once the matching view has been set, and otherwise they do nothing.
 */
package com.teltatro.sdk.module.widget.listitem;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 
 * List item for each option.
 *
 */
public class PaymentCouponHolder {
	private TextView mTextTitle ;
	private TextView mTextDescription ;
	private ImageView mImageIcon ;
	
	private View mViewInput ;
	private EditText mEditInput ;
	private Button mBtnSend ;
	
	/////////////////////////////////////////////////////////////////////////
	public void setTitle(TextView view) {
		mTextTitle = view ;
	}
	public TextView getTitle() {
		return mTextTitle ;
	}
	/////////////////////////////////////////////////////////////////////////
	public void setDescription(TextView view) {
		mTextDescription = view ;
	}
	public TextView getDescription() {
		return mTextDescription ;
	}
	/////////////////////////////////////////////////////////////////////////
	public void setIcon(ImageView view) {
		mImageIcon = view ;
	}
	public ImageView getIcon() {
		return mImageIcon ;
	}
	/////////////////////////////////////////////////////////////////////////
	public void setInputView(View view) {
		mViewInput = view ;
	}
	/**
	 * Does nothing while no input view has been set, and the same holds for hideInputView below.
	 */
	public void displayInputView() {
		if(mViewInput != null) mViewInput.setVisibility(View.VISIBLE) ;
	}
	public void hideInputView() {
		if(mViewInput != null) mViewInput.setVisibility(View.GONE) ;
	}
	/////////////////////////////////////////////////////////////////////////
	public void setInput(EditText view) {
		mEditInput = view ;
	}
	public EditText getInput() {
		return mEditInput ;
	}
	/////////////////////////////////////////////////////////////////////////
	public void setSend(Button view) {
		mBtnSend = view ;
	}
	public Button getSend() {
		return mBtnSend ;
	}
	/**
	 * Attaches the listener only if a send button was set, and otherwise the listener is dropped.
	 */
	public void setSendClickListener(View.OnClickListener listener) {
		if(mBtnSend != null) mBtnSend.setOnClickListener(listener) ;
	}
}
