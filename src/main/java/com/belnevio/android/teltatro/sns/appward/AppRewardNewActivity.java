/*
 * Shows a single AppRewardView, built with type 3 and the string "0", as the whole content. Once
 * the view is set, it logs its event through NdWrapAnalytics. The back key is left unhandled here
 * in the same way as in the tab activities.
 */
package com.belnevio.android.teltatro.sns.appward;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;

public class AppRewardNewActivity extends NdAnalyticsActivity {
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		AppRewardView appReward = new AppRewardView(mContext, 3,
				"0");
		View mView = appReward.getView();
		setContentView(mView);
		NdWrapAnalytics.onEvent(mContext, 160059);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 返回键不在此处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
