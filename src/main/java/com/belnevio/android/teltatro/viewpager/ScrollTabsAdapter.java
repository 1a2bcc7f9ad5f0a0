package com.belnevio.android.teltatro.viewpager;

import android.app.Activity;
import android.view.View;

/**
 * Gives a ScrollTabsView one FixedTabButton per title.
 */
public class ScrollTabsAdapter implements SwipeyTabsView.TabsAdapter {

	private final Activity mContext;
	private final String[] mTitles;

	public ScrollTabsAdapter(Activity ctx, String[] titles) {
		mContext = ctx;
		mTitles = titles;
	}

	public View getView(int position) {
		FixedTabButton tab = new FixedTabButton(mContext, null);
		tab.setText(mTitles[position]);
		return tab;
	}

	public int getCount() {
		return mTitles.length;
	}

}
