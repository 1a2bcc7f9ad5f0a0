package com.belnevio.android.teltatro.activity.base;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * 带统计的Activity基类。
 * Opens the analytics session on resume and closes it on pause. After setIsScrollFinish(true), a
 * fling to the right closes the screen, unless the fling starts on a view given to addIgnorView
 * (pagers, ad banners, open sidebars: views that take horizontal swipes themselves).
 */
public class NdAnalyticsActivity extends Activity {

	/** 右滑是否关闭界面 **/
	private boolean mIsScrollFinish = false;

	private GestureDetector mGestureDetector;

	/** 不触发右滑关闭的视图 **/
	private List<View> mIgnorViews = new ArrayList<View>();

	/** Whether the current touch started on an ignored view. **/
	private boolean mTouchOnIgnorView = false;

	@Override
	protected void onResume() {
		super.onResume();
		NdAnalytics.onStartSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		NdAnalytics.onStopSession(this);
	}

	/**
	 * 设置右滑是否关闭界面
	 * 
	 * @param isScrollFinish
	 */
	public void setIsScrollFinish(boolean isScrollFinish) {
		mIsScrollFinish = isScrollFinish;
		if (isScrollFinish && mGestureDetector == null) {
			mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if (e1 == null) {
						return false;
					}
					// A mostly horizontal fling to the right over at least a quarter of the screen.
					float dx = e2.getX() - e1.getX();
					float dy = Math.abs(e2.getY() - e1.getY());
					int minDistance = getResources().getDisplayMetrics().widthPixels / 4;
					if (velocityX > 0 && dx > minDistance && dx > dy * 2) {
						finish();
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * 添加不触发右滑关闭的视图
	 * 
	 * @param view
	 */
	public void addIgnorView(View view) {
		if (view != null && !mIgnorViews.contains(view)) {
			mIgnorViews.add(view);
		}
	}

	/**
	 * 移除不触发右滑关闭的视图
	 * 
	 * @param view
	 */
	public void removeIgnorView(View view) {
		mIgnorViews.remove(view);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mIsScrollFinish) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mTouchOnIgnorView = isOnIgnorView(ev);
			}
			if (!mTouchOnIgnorView) {
				mGestureDetector.onTouchEvent(ev);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Whether the touch lies on a shown ignored view.
	 */
	private boolean isOnIgnorView(MotionEvent ev) {
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();
		int[] location = new int[2];
		for (View view : mIgnorViews) {
			if (view.isShown()) {
				view.getLocationOnScreen(location);
				if (x >= location[0] && x < location[0] + view.getWidth()
						&& y >= location[1] && y < location[1] + view.getHeight()) {
					return true;
				}
			}
		}
		return false;
	}
}
