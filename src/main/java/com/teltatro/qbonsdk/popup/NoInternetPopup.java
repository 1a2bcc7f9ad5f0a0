/*
 * Shows a full-screen dialog built from NoInternetLayout and passes the user's two choices,
 * tapping the retry text or pressing back, to a NoInternetCallback set by the caller. Nothing here
 * dismisses the dialog; the callback decides what happens next.
 */
package com.teltatro.qbonsdk.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.teltatro.qbonsdk.view.layout.NoInternetLayout;

public class NoInternetPopup extends QbonPopupDialog{
	
	NoInternetLayout layout;
	WindowManager.LayoutParams windowParams;
	NoInternetCallback callback;

	public NoInternetPopup(Context context) {
		super(context);
		layout=new NoInternetLayout(context);
		setContentView(layout);
		setListener();
	}
	
	/**
	 * Back press does not call the superclass, so it never cancels the dialog by itself; with no
	 * callback set the key does nothing.
	 */
	@Override
	public void onBackPressed() {
		if(callback!=null){
			callback.onCancelClick();
		}
	}
	
	private void setListener(){
		layout.retryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback!=null){
					callback.onClickTryAgain();
				}
			}
		});
	}
	
	public void setNoInternetCallback(NoInternetCallback callback){
		this.callback=callback;
	}
	
	/**
	 * 팝업을 띄워준다.
	 */
	public void showDialog(){
		// The window parameters are copied from the current window attributes only once, widened
		// to full screen, and reused on every later call.
		if(windowParams==null){
			windowParams = new WindowManager.LayoutParams();
			windowParams.copyFrom(getWindow().getAttributes());
			windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		}
		show();
		Window window=getWindow();
		// These are applied after show(), and the frame background is replaced with a transparent
		// one, so only the layout is visible across the whole screen.
		window.setAttributes(windowParams);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	public interface NoInternetCallback {
		/**
		 * try again 를 클릭하였을때
		 */
		public void onClickTryAgain();
		
		/**
		 * back키를 눌렀을경우
		 */
		public void onCancelClick();
	}

}
