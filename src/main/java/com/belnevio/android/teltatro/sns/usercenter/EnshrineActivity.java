/*
 * Favourites screen. onCreate sets up the action bar, builds the list URL with
 * UrlManager.getEnshrineUrl(1, 4), attaches an EnshrineSoftAdapter to the list and starts its
 * request. initParams must run before initSoftListView because it sets mContext and mSoftUrl. The
 * back key and the action bar back button share onBack, which hands navigation to MainActivity
 * when that is the hosting parent and finishes otherwise. onDestroy clears the AppStateBusiness
 * cache.
 */
package com.belnevio.android.teltatro.sns.usercenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.widget.WaitingView;

/**
 * 我的收藏界面
 * 
 */
public class EnshrineActivity extends NdAnalyticsActivity {
	public static boolean bShow = false;
	private Context mContext = null;
	private String mSoftUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.softmanage_main);
		initActionBar();
		initParams();
		initSoftListView();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppStateBusiness.clearCache();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// While a progress indicator is visible, back only cancels it and the screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && WaitingView.isShow()) {
			WaitingView.cancelProgress();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		} else {
			// Keys other than back go to the default handling, and their result is returned.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void initActionBar() {
		ActionBarUtility.initTitle(this,
				R.string.softmanager_enshrine_top_title,
				new ActionBarUtility.OnBackListener() {
					@Override
					public void onBackFinish() {
						onBack();
					}
				});
		ActionBarUtility.initRightBtn(this,
				R.string.softmanager_enshrine_top_right_btn,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}

				});
	}
	
	private void onBack(){
		// getParent() returns the hosting activity when this one is embedded, so inside
		// MainActivity back is handled by that host.
		Activity act = getParent();
		if (act instanceof MainActivity) {
			((MainActivity)act).back(R.id.home_layout, 110708, true);
		} else {
			finish();
		}
	}
	
	private void initParams() {
		mContext = this;
		// The URL is fixed when the screen is created and handed to the adapter in
		// initSoftListView.
		mSoftUrl = UrlManager.getEnshrineUrl(1, 4);
	}
	
	private void initSoftListView() {
		ListView lv = (ListView) findViewById(R.id.all_soft_listview);
		lv.requestFocus();
		EnshrineSoftAdapter softAdapter = new EnshrineSoftAdapter(mContext, lv, mSoftUrl);
		lv.setAdapter(softAdapter);
		softAdapter.setNullTip(R.string.data_null_warn);
		softAdapter.request();
	}
}
