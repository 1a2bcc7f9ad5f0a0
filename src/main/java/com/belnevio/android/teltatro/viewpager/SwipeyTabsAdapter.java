/*
 * Supplies tab views for SwipeyTabsView. Each position inflates a fresh tab layout as a
 * SwipeyTabButton and labels it from a title array, which is built from a list, a string array or
 * string resource IDs.
 */
package com.belnevio.android.teltatro.viewpager;

import android.app.Activity;
import android.view.View;

import com.belnevio.android.teltatro.R;

import java.util.List;

public class SwipeyTabsAdapter implements SwipeyTabsView.TabsAdapter {

	/**
	 * Default titles; every constructor replaces them.
	 */
	private String[] mTitles = new String[]{"CATEGORIES", "FEATURED", "TOP PAID", "TOP FREE", "TOP GROSSING"};

	private Activity mContext;

	public SwipeyTabsAdapter(Activity ctx, List<String> mTitleList) {
		mContext = ctx;
		mTitles = new String[mTitleList.size()];
		for(int i = 0; i < mTitleList.size(); i++){
			mTitles[i] = mTitleList.get(i);
		}
	}

	public SwipeyTabsAdapter(Activity ctx, String[] titles) {
		mContext = ctx;
		mTitles = titles;
	}

	public SwipeyTabsAdapter(Activity ctx, int[] titles) {
		mContext = ctx;

		mTitles = new String[titles.length];
		for (int i = 0; i < titles.length; i++) {
			mTitles[i] = ctx.getString(titles[i]);
		}
	}

	public View getView(int position) {
		SwipeyTabButton tab = (SwipeyTabButton) mContext.getLayoutInflater().inflate(R.layout.view_main_home_tab, null);
		// Positions past the end of the titles still get a tab, only with no text set.
		if (position < mTitles.length) {
			tab.setText(mTitles[position]);
		}

		return tab;
	}

	public int getCount() {
		return mTitles.length;
	}

}
