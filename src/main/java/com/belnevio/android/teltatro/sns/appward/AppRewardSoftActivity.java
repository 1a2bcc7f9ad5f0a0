/*
 * Shows a fixed three-tab pager of AppRewardView pages built with type 2 and a different string
 * argument per tab, using the same layout and title order as the game pager. initPager builds the
 * adapter and passes it with the titles to CustomPagerAdapter.initFixedViewFlow. Each time getView
 * creates a page, it logs that tab's event through NdWrapAnalytics.
 */
package com.belnevio.android.teltatro.sns.appward;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.viewpager.CustomPagerAdapter;

public class AppRewardSoftActivity extends NdAnalyticsActivity {
	Context mContext;
	private int[] titleResIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.fix_viewpager);
		initPager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 返回键不在此处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false skips Activity's default back handling, so the back key does not finish
		// this page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	private void initPager() {
		titleResIds = new int[] { R.string.appward_super, R.string.appward_common,
				R.string.appward_recommend };
		PagerAdapter pagerAdapter = initAdapter();
		CustomPagerAdapter.initFixedViewFlow(this, titleResIds, pagerAdapter, 1);
	}

	private PagerAdapter initAdapter() {
		CustomPagerAdapter adapter = new CustomPagerAdapter(
				titleResIds) {
			@Override
			public View getView(int position) {
				View mViews = null;
				switch (position) {
				case 0:
					NdWrapAnalytics.onEvent(mContext, 160057);
					AppRewardView appReward = new AppRewardView(mContext,
							2, "5");
					mViews = appReward.getView();
					break;
				case 1:
					NdWrapAnalytics.onEvent(mContext, 160056);
					AppRewardView appReward1 = new AppRewardView(mContext,
							2, "0");
					mViews = appReward1.getView();
					break;

				case 2:
					NdWrapAnalytics.onEvent(mContext, 160058);
					AppRewardView appReward2 = new AppRewardView(mContext,
							2, "11");
					mViews = appReward2.getView();
					break;

				// Positions outside 0 to 2 get the same page as tab 0 but log no event.
				default:
					AppRewardView appReward3 = new AppRewardView(mContext,
							2, "5");
					mViews = appReward3.getView();
					break;
				}
				return mViews;
			}
		};
		return adapter;
	}
}
