/*
 * Shows a bitmap snapshot of a given view as a full-screen popup above a translucent full-screen
 * mask, both centred on a parent view. showPopup copies the view's drawing cache into the one
 * shared ImageView, then opens the mask and the popup. When the popup is dismissed, either through
 * dismissPopup or the optional auto-dismiss timer, a delayed message runs the setDismissListener
 * callback and then closes the mask. Both Handlers are created when the object is, so construct it
 * on a thread with a Looper, normally the UI thread.
 */
package com.teltatro.qbonsdk.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

// 彈跳視窗工具類別
public class PopupUtil {

	/**
	 * 進場時間
	 */
	public static final int ENTER_MILLION_SECONDS = 500;

	/**
	 * 出場時間
	 */
	public static final int OUT_MILLION_SECONDS = 300;
	
	/**
	 * 背景遮罩視窗
	 */
	private PopupWindow backgroundWindow;

	/**
	 * 主要彈出視窗
	 */
	private PopupWindow popupWindow;

	/**
	 * 彈跳視窗主要顯示圖片
	 */
	private ImageView imageView;

	/**
	 * 關閉動畫結束觸發的callback
	 */
	private IDisCallback callback;

	public PopupUtil(Context context) {

		imageView = new ImageView(context);

		View maskView = new View(context);
		// Alpha 0x88 makes the mask translucent white, so the screen behind stays partly visible.
		maskView.setBackgroundColor(Color.parseColor("#88FFFFFF"));

		backgroundWindow = new PopupWindow(maskView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// Both windows fill the parent and take focus. The single ImageView is reused, so each
		// show replaces the previous snapshot.
		popupWindow = new PopupWindow(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
	}

	/**
	 * 顯示彈跳視窗（不自動關閉）
	 * 
	 * @param v
	 * @param parent
	 * @param animationSt 動畫ID(ex. R.style.scan_bonus_popup)
	 */
	public void showPopup(View v, View parent, int animationSt) {
		showPopup(v, parent, animationSt, false);
	}

	/**
	 * show popup window
	 * 
	 * @param v target view
	 * @param parent parent view
	 * @param animationSt 動畫ID(ex. R.style.scan_bonus_popup)
	 * @param isDismiss is auto dismiss
	 */
	public void showPopup(final View v, final View parent, int animationSt, boolean isDismiss) {

		popupWindow.setAnimationStyle(animationSt);

		// The popup displays a cached bitmap of v, not v itself, so later changes to v do not
		// appear in an open popup.
		v.setDrawingCacheEnabled(true);
		imageView.setImageBitmap(v.getDrawingCache());

		// The mask is shown first so that the popup stacks above it.
		backgroundWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		
		// A new listener is set on every show and replaces the previous one.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The 500 ms delay keeps the mask up while the popup's exit animation plays.
				backgroundHandler.sendMessageDelayed(new Message(), 500);
			}
		});

		if (isDismiss) {
			// 500 + 300 = 800 ms, so auto-dismiss starts only after the enter animation has had
			// time to finish.
			handler.sendMessageDelayed(new Message(), ENTER_MILLION_SECONDS + 300);
		}
	}

	/**
	 * set dismiss callback
	 * 
	 * @param callback
	 */
	public void setDismissListener(IDisCallback callback) {
		this.callback = callback;
	}

	/**
	 * dismiss popup window
	 */
	public void dismissPopup() {
		// Calls made before the popup is shown, or after it has closed, do nothing. A real dismiss
		// fires the listener set in showPopup.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * dismiss callback
	 */
	public interface IDisCallback {
		void onFinish();
	}

	private Handler backgroundHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (callback != null) {
				callback.onFinish();
			}
			// The callback runs before the mask closes.
			backgroundWindow.dismiss();
		}
	};
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dismissPopup();
		}
	};
}
