package com.belnevio.android.teltatro.viewpager;

import android.content.Context;
import android.support.v4.view.LazyViewPager;
import android.util.AttributeSet;

/**
 * The pager of the tabbed screens, set up with its tabs by CustomPagerAdapter.initFixedViewFlow
 * or followed by a ScrollTabsView.
 */
public class CustomViewPager extends LazyViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
