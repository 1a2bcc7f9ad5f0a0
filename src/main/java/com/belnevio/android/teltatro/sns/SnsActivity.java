/*
 * Hosts the "me" home screen: the user center, upgrade and MyYun views are stacked in that order,
 * with a loading view added above the content when a preference flag is set. Each resume rebuilds
 * the user center view at index 0 and refreshes MyYun's counts, and a static flag records whether
 * the screen is in front. Upgrade events can switch the loading view to a retry state, and
 * onDestroy unregisters the listeners of all three components.
 */
package com.belnevio.android.teltatro.sns;

import com.belnevio.android.teltatro.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsWithSidebarActivity;
import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.common.view.LoadingView;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.sns.usercenter.UserCenter;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;

/**
 * 我的 首页
 */
public class SnsActivity extends NdAnalyticsWithSidebarActivity {
	/**
	 * Static, so it is shared by every instance: set in onResume and cleared in onPause.
	 */
	public static boolean isShowSnsActivity = false;
	private Context mContext;
	private UserCenter mUser;
	private MyYun mYun;
	private SoftUpgrade mSoftUpgrade;
	private LinearLayout mLayout;
	private LinearLayout mLayoutContent;
	private LoadingView mLoadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		setContentView(R.layout.sns_main);
		// The preference defaults to true when the key is absent, so the loading view is added in
		// that case.
		if (PreferenceUtil.getBoolean(mContext, "KEY_FIRST_ENTER_ME", true)) {
			addLoadingView();
		}
		addView();
		initActionBar();
	}
	
	/**
	 * The user center must be added first, because onResume replaces child 0.
	 */
	private void addView() {
		this.mLayout = (LinearLayout) findViewById(R.id.sns_layout);
		this.mLayout.addView(getUserCenter());
		this.mLayout.addView(getSoftUpgrade());
		this.mLayout.addView(getYunView());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removing and reinserting at index 0 swaps in whatever view mUser returns now.
		this.mLayout.removeViewAt(0);
		this.mLayout.addView(this.mUser.getView(), 0);
		mYun.refreshData();
		isShowSnsActivity = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isShowSnsActivity = false;
	}
	
	@Override
	public void downloadNum() {
		super.downloadNum();
		// mYun is null until addView has run.
		if (mYun != null) {
			mYun.setDownloadNum();
		}
	}
	
	private int des = -1 ; 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// des starts at -1, so back finishes only once it has changed; either way the key
			// bypasses the superclass handler.
			if (des != -1) {
				finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initActionBar() {
		ActionBarUtility.initMainTitle(this, R.string.sns_title);
		ActionBarUtility.initManageBtn(this);
	}

	/**
	 * 初始化我的应用管理界面
	 * 
	 * @return
	 */
	private View getYunView() {
		mYun = new MyYun(this);
		return mYun.getView();
	}

	/**
	 * 初始化用户中心
	 * 
	 * @return
	 */
	private View getUserCenter() {
		mUser = new UserCenter(mContext);
		return mUser.getView();
	}

	/**
	 * 初始化打分和升级
	 * 
	 * @return
	 */
	private View getSoftUpgrade() {
		mSoftUpgrade = new SoftUpgrade(this);
		return mSoftUpgrade.getView();
	}

	/**
	 * The loading view is always inserted at the top of the content layout; it is switched to the
	 * failed state only when offline or when the last update request failed.
	 */
	public void addLoadingView() {
		this.mLayoutContent = (LinearLayout) findViewById(R.id.sns_content_layout);
		this.mLoadView = new LoadingView(this);
		// 无网络或请求失败时显示加载失败，可点击重试
		if (!TelephoneUtil.isNetworkAvailable(mContext)
				|| InstalledAppUpdate.STATE_REQUEST_FAIL == InstalledAppUpdate
						.getCurState()) {
			this.mLayoutContent.addView(this.mLoadView.getView(), 0);
			this.mLoadView.showLoadFailed(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Retry shows the loading state again and restarts the installed-app update.
					mLoadView.showViewLoading();
					InstalledAppUpdate.update(mContext, false);
				}
			});
			return;
		} else {
			this.mLayoutContent.addView(this.mLoadView.getView(), 0);
		}
	}
	
	@Override
	public void onEvent(int eventType, Intent data) {
		try {
			super.onEvent(eventType, data);
			if ((mLoadView != null) && (eventType == SystemEventConst.EVENT_TYPE_UPGRADE)
					&& data != null) {
				// A missing "success" extra counts as success, so only an explicit false shows the
				// retry state.
				boolean isSuccess = data.getBooleanExtra("success", true);
				if (!isSuccess) {
					mLoadView.showLoadFailed(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mLoadView.showViewLoading();
							InstalledAppUpdate.update(mContext, false);
						}
					});
				}
			}
		} catch (Exception e) {
			// Any exception from event handling is only printed.
			e.printStackTrace();
		}
	}
	

	public void removeLoadView() {
		// Does nothing when addLoadingView never ran.
		if (mLoadView != null) {
			this.mLayoutContent.removeView(this.mLoadView.getView());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each component registered listeners on creation, so each is unregistered here.
		if (mUser != null) {
			mUser.unregisterEvent();
		}
		if (mSoftUpgrade != null) {
			mSoftUpgrade.unregisterEvent();
		}
		if (mYun != null) {
			mYun.unregisterEvent();
		}
	}
}
