/*
 * Wires up the shared header and bottom-bar views of an activity by looking them up by id and
 * attaching click handlers. The back button shows the title text. Its click hides the soft
 * keyboard and then either finishes the activity or hands control to an OnBackListener. The
 * manage, qbon and slide buttons act only when the activity's getParent() is a MainActivity.
 * Otherwise the bottom layouts are hidden, and a slide click does nothing.
 */
package com.belnevio.android.teltatro.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsWithSidebarActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.manage.download.DownloadActivity;
import com.belnevio.android.teltatro.sessionmanage.LoginHelper;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;

import java.io.IOException;

/**
 * Action Bar的辅助类
 * 
 */
public class ActionBarUtility {

	public static AlertDialog myDialog = null;

	public static void initTitle(Activity activity, int titleResId) {
		initBackBtn(activity, activity.getString(titleResId));
	}

	public static void initTitle(Activity activity, String title) {
		initBackBtn(activity, title);
	}
	
	/**
	 * The listener overloads route to the initBackBtn variant that never calls finish() itself, so
	 * the listener decides whether the activity closes.
	 */
	public static void initTitle(Activity activity, int titleResId, OnBackListener listener) {
		initBackBtn(activity, activity.getString(titleResId), listener);
	}

	public static void initTitle(Activity activity, String title, OnBackListener listener) {
		initBackBtn(activity, title, listener);
	}
	
	/**
	 * Sets the back button's text and makes a click hide the soft keyboard and then finish the
	 * activity. The title argument is already the resolved text. Does nothing if the layout
	 * has no header_back_btn.
	 */
	private static void initBackBtn(final Activity activity, String title) {
		// set header
		Button backBtn = (Button) activity.findViewById(R.id.header_back_btn);
		if (backBtn != null) {
			backBtn.setText(title);
			backBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					closeInputMethod(activity);

					activity.finish();
					return;
				}
			});
		}
	}
	
	/**
	 * Same lookup as the two-argument version, but the click never finishes the activity. After
	 * closing the keyboard it only calls listener.onBackFinish(), so with a null listener a click
	 * just hides the keyboard.
	 */
	private static void initBackBtn(final Activity activity, String title, final OnBackListener listener) {
		// set header
		Button backBtn = (Button) activity.findViewById(R.id.header_back_btn);
		if (backBtn != null) {
			backBtn.setText(title);
			backBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					closeInputMethod(activity);

					if (listener != null) {
						listener.onBackFinish();
					}
					return;
				}
			});
		}
	}
	
	/**
	 * The bottom layout is used without a null check, so callers' layouts must contain
	 * main_bottom_layout. updateManageBtn and downloadNum run only when hosted by MainActivity.
	 */
	public static void initManageBtn(final NdAnalyticsWithSidebarActivity activity) {
		// set header manage btn
		View manageLayout = activity.findViewById(R.id.main_bottom_layout);
		Activity parent = activity.getParent();
		if (null != parent && parent instanceof MainActivity) {
			activity.updateManageBtn();
			activity.downloadNum();
			View manageBtn = manageLayout.findViewById(R.id.bottom_manage_btn);
			manageBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					NdWrapAnalytics.onEvent(activity, 182059);
					Intent i = new Intent(activity, DownloadActivity.class);
					activity.startActivity(i);

					return;
				}
			});
		} else {
			manageLayout.setVisibility(View.GONE);
		}
		
		// Runs in both branches above; the qbon layout gets its own null and parent checks.
		initQbonBtn(activity);
	}
	
	public static void initQbonBtn(final NdAnalyticsWithSidebarActivity activity) {
		// set header qbon btn
		View qbonLayout = activity.findViewById(R.id.main_bottom_qbon_layout);
		if (null != qbonLayout) {
		    Activity parent = activity.getParent();
			if (null != parent && parent instanceof MainActivity) {
			    qbonLayout.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	// Login state is read at click time, not at setup. When not logged in, the
	                	// prepaid window is opened only from OnLoginSuccess, so it appears after a
	                	// successful login.
	                	if (!SessionBusiness.getInstance().isLogined()) {
	                		SessionBusiness.getInstance().login(new SessionBusiness.AbsOnLoginListener() {
								public void OnLoginSuccess() {
									// 登录成功后打开充值窗口
									try {
			                			LoginHelper.getTeltatroSdkInstance().prepaid(activity, "YOUR_PREPAID_APP_ID");
			                		} catch (IOException e) {
			                			// An IOException from prepaid is printed and swallowed, so
			                			// the click shows nothing on failure.
			                			e.printStackTrace();
			                		}
								}
	                		});
	                	} else {
	                		try {
	                			//打开充值窗口
	                			LoginHelper.getTeltatroSdkInstance().prepaid(activity, "YOUR_PREPAID_APP_ID");
	                		} catch (IOException e) {
	                			e.printStackTrace();
	                		}
	                	}
	                }
	            });
			} else {
			    qbonLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 关闭输入法
	 * 
	 * @param activity
	 */
	private static void closeInputMethod(Activity activity) {
		// hideSoftInputFromWindow needs a window token, which comes from the focused view. With no
		// focused view nothing is hidden.
		if (null != activity && null != activity.getCurrentFocus()) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// isActive() with no argument reports whether any view is active for the input method;
			// hiding is skipped when none is.
			boolean isOpen = imm.isActive();
			if (isOpen) {
				imm.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
	}
	
	/**
	 * 初始化header的按钮样式
	 * 
	 * @param activity
	 * @param textResId
	 * @param listener
	 */
	public static void initRightBtn(Activity activity, int textResId, View.OnClickListener listener) {
		// set header
		Button rightBtn = (Button) activity.findViewById(R.id.header_right_btn);
		// The button is shown only if the layout contains it, and the given listener replaces any
		// earlier one.
		if (rightBtn != null) {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText(activity.getString(textResId));
			rightBtn.setOnClickListener(listener);
		}
	}
	
	/**
	 * 初始化header的按钮样式
	 * 
	 * @param activity
	 * @param text
	 * @param backgroundId
	 * @param listener
	 */
	public static void initRightBtn(Activity activity, String text, int backgroundId, View.OnClickListener listener) {
		// set header
		Button rightBtn = (Button) activity.findViewById(R.id.header_right_btn);
		if (rightBtn != null) {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText(text);
			// Unlike the other overload, this one also replaces the button's background with the
			// given drawable resource.
			rightBtn.setBackgroundResource(backgroundId);
			rightBtn.setOnClickListener(listener);
		}
	}

	private static void initTitleStr(Activity activity, int titleResId) {
		TextView title = (TextView) activity.findViewById(R.id.header_title);
		if (title != null) {
			title.setText(titleResId);
		}
	}

	/**
	 * 初始化头部
	 * 
	 * @param activity
	 * @param titleResId 标题
	 */
	public static void initMainTitle(final Activity activity, int titleResId) {
		// set header
		initTitleStr(activity, titleResId);

		initSlideToggler(activity);
	}


	public static void initSlideToggler(Activity activity) {
		ImageView slideBtn = (ImageView) activity
				.findViewById(R.id.header_slide_btn);
		if (slideBtn != null) {
			final Activity powerActivity = activity;
			slideBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The parent is checked on every click, so outside MainActivity the button
					// stays clickable but does nothing. The keyboard is closed before the sidebar
					// toggles.
					Activity parent = powerActivity.getParent();
					if (null != parent && parent instanceof MainActivity) {
						NdWrapAnalytics.onEvent(powerActivity, 182020);
						closeInputMethod(powerActivity);
						MainActivity.toggleSidebar();
					}
				}
			});
		}
	}

	/**
	 * 监听返回
	 * 
	 */
	public interface OnBackListener {
		/**
		 * Called from the back-button click after the keyboard is hidden.
		 */
		void onBackFinish();
	}
}
