/*
 * Shows one shared, centered waiting dialog per activity through static methods. showProgress
 * creates or reuses the dialog held in mDailog and shows it. hideProgress dismisses it and drops
 * the reference. cancelProgress also sets the public isCancel flag, which show clears again. The
 * window cannot be touched, and it keeps the screen on while visible.
 */
package com.belnevio.android.teltatro.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class WaitingView extends Dialog {

	private static WaitingView mDailog = null;
	private static String tag = WaitingView.class.getSimpleName();
	/** 是否被取消了 */
	public static boolean isCancel=true;
	public WaitingView(Context context) {
		super(context,2131558574);
        Window w = getWindow();
        // Window features must be requested before content is set, so this happens here rather
        // than in onCreate.
        w.requestFeature(Window.FEATURE_NO_TITLE);  
        w.setBackgroundDrawableResource(android.R.color.transparent); 

        w.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
        // With this flag the dialog window takes no touch events.
        w.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        w.addFlags(WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING);
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(2130903402);
	}
	
	@Override
	public void show() {
		// Calls made while already showing do nothing, so isCancel is not reset twice.
		if (!isShowing()) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.gravity = Gravity.CENTER;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			try {
				super.show();
				// Skipped when super.show throws, so a failed show leaves isCancel as it was.
				isCancel=false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 在Activity中显示等待框，已显示时不重复显示
	 * 
	 * @param context
	 */
	public static void showProgress(Context context) {
		if (isShow()) {
			return;
		}
		// Contexts that are not an Activity show nothing.
		if (context instanceof Activity) {
			if (mDailog == null || mDailog.getOwnerActivity() != context) {
				mDailog = new WaitingView(context);
				// Dialog never sets its owner itself, so it is set here for the check above.
				mDailog.setOwnerActivity((Activity) context);
			}
			mDailog.show();
		}
	}

	/**
	 * 是否正在显示
	 * 
	 * @return
	 */
	public static boolean isShow() {
		return mDailog == null ? false : mDailog.isShowing();
	}

	/**
	 * 取消并关闭等待框
	 */
	public static void cancelProgress() {
		isCancel=true;
		hideProgress();
	}
	
	/**
	 * 只隐藏，不取消
	 */
	public static void hideProgress() {
		// When the dialog exists but is not showing, the reference is kept and reused by the next
		// showProgress for the same activity.
		if (isShow()) {
			try {
				mDailog.dismiss();
			} catch (Exception e) {
			}
			mDailog = null;
		}
	}

	public static void setCancel(boolean isCancel) {
		// Affects only the current dialog; a dialog created later by showProgress does not inherit
		// this setting.
		if (mDailog != null) {
			mDailog.setCancelable(isCancel);
		}
	}


}
