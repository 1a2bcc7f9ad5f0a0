/*
 * Reuses the shared web view screen for video pages: it turns on hardware acceleration for the
 * window and hides the bottom navigation bar. The back key closes the screen directly instead of
 * stepping back through page history.
 */
package com.belnevio.android.teltatro.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belnevio.android.teltatro.R;

/**
 * 精彩视频点击浏览
 */
public class DetailVideoActivity extends CommonWebViewActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come first, because the parent's onCreate inflates the layout that findViewById
		// searches below.
		super.onCreate(savedInstanceState);
		//视频页开启硬件加速
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		//去导航图标
		LinearLayout bottomNavigation = (LinearLayout) findViewById(R.id.web_view_bottom_navigation);
		bottomNavigation.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean filter;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			filter = true;
			finish() ;
		} else {
			filter = super.onKeyDown(keyCode, event);
		}
		return filter;
	}
	
	
}
