/*
 * Holds the views of one payment row so that PaymentAdapter can refill a recycled row without
 * looking them up again. PaymentAdapter sets it up when inflating a row and keeps it in the row's
 * tag.
 */
package com.teltatro.sdk.module.widget.listitem;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class PaymentHolder {
	private TextView mTextTitle ;
	private TextView mTextDescription ;
	private ImageView mImageIcon ;
	
	private View mViewInput ;
	private EditText mEditInput ;
	private Button mBtnSend ;
	
	public void setTitle(TextView view) {
		mTextTitle = view ;
	}
	public TextView getTitle() {
		return mTextTitle ;
	}

	public void setDescription(TextView view) {
		mTextDescription = view ;
	}
	public TextView getDescription() {
		return mTextDescription ;
	}

	public void setIcon(ImageView view) {
		mImageIcon = view ;
	}
	public ImageView getIcon() {
		return mImageIcon ;
	}

	public void setInputView(View view) {
		mViewInput = view ;
	}
	/**
	 * Shows the input area only if one was set, and PaymentAdapter calls this for CashRebate
	 * options.
	 */
	public void displayInputView() {
		if(mViewInput != null) mViewInput.setVisibility(View.VISIBLE) ;
	}
	public void hideInputView() {
		if(mViewInput != null) mViewInput.setVisibility(View.GONE) ;
	}
	public void setInput(EditText view) {
		mEditInput = view ;
	}
	public EditText getInput() {
		return mEditInput ;
	}

	public void setSend(Button view) {
		mBtnSend = view ;
	}
	public Button getSend() {
		return mBtnSend ;
	}
	/**
	 * Does nothing if no send button was set, so in that case the listener is silently dropped.
	 */
	public void setSendClickListener(View.OnClickListener listener) {
		if(mBtnSend != null) mBtnSend.setOnClickListener(listener) ;
	}
}
