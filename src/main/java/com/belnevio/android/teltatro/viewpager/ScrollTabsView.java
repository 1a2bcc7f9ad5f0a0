/*
 * Shows a horizontally scrolling row of tab views built by a TabsAdapter and keeps it in step with
 * a CustomViewPager. Once both setAdapter and setViewPager have been called, in either order,
 * initTabs fills one LinearLayout with tabs separated by thin divider views. Clicking a tab moves
 * the pager, and onPageSelected marks the matching tab selected and smooth-scrolls to center it.
 * Pager positions map to tabs modulo the tab count, so a pager with more pages than tabs repeats
 * the row. animateToTab and the attach and detach callbacks share one pending centering Runnable.
 */
package com.belnevio.android.teltatro.viewpager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.LazyViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ScrollTabsView  extends HorizontalScrollView implements LazyViewPager.OnPageChangeListener{

	private ArrayList<View> mTabs = new ArrayList<View>();
	private LinearLayout mTabLayout;
	private Context mContext;
	private Drawable mDividerDrawable;
	private int mDividerColor = 0xFFC3C3C3;
	private int mDividerMarginTop = 12;
	private int mDividerMarginBottom = 10;
	/**
	 * Pending centering scroll that sets this back to null when it runs, so a non-null value means
	 * a scroll is still queued.
	 */
	private Runnable mTabSelector;
	/**
	 * Tab count cached by initTabs and used to map pager positions to tab indexes.
	 */
	private int mTabsCount;
	private SwipeyTabsView.TabsAdapter mAdapter;
	private CustomViewPager mPager;

	public ScrollTabsView(Context context) {
		this(context, null);
	}

	public ScrollTabsView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		initView(context);
	}

	private void initView(Context ctx) {
		mContext = ctx;
		this.setHorizontalScrollBarEnabled(false);
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.setFillViewport(true);

		mTabLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mTabLayout.setLayoutParams(params);

		this.addView(mTabLayout);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-posts a scroll queued while the view was detached, since detaching removed its
		// callback.
		if (mTabSelector != null) {
			post(mTabSelector);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
	}

	private void animateToTab(final int position) {
		// tabs and separators alternate in the layout
		final View tabView = mTabLayout.getChildAt(position*2);
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			public void run() {
				// Centers the tab in the view: a tab with left 300 and width 100, in a view 400
				// wide, gives 300 - (400 - 100) / 2 = 150.
				int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	public void setAdapter(SwipeyTabsView.TabsAdapter adapter) {
		mAdapter = adapter;
		if (mPager != null && mAdapter != null) {
			initTabs();
		}
	}

	public void setViewPager(CustomViewPager pager) {
		mPager = pager;
		mPager.setOnPageChangeListener(this);
		if (mPager != null && mAdapter != null) {
			initTabs();
		}
	}

	private void initTabs() {
		// Rebuilds from scratch so that repeated calls, such as from notifyDatasetChanged, don't
		// duplicate tabs or the mTabs list.
		mTabLayout.removeAllViews();
		mTabs.clear();

		if (mAdapter != null) {
			mTabsCount = mAdapter.getCount();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View tab = mAdapter.getView(i);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				params.weight = 1;
				tab.setLayoutParams(params);
				mTabLayout.addView(tab);

				tab.setTag(i);
				mTabs.add(tab);

				// A divider follows each tab whose index is not the pager adapter's last one; with
				// equal counts, tab i sits at child index 2*i, which animateToTab relies on.
				if (i != mPager.getAdapter().getCount() - 1) {
					mTabLayout.addView(getSeparator());
				}
				tab.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						// Keeps the pager in its current cycle: with 5 tabs and current item 12
						// the cycle is 12 / 5 = 2, so clicking tab 3 selects 5*2+3 = 13.
						int radio = mPager.getCurrentItem() / mTabsCount;
						int mIndex = mTabsCount * radio + index;
						mPager.setCurrentItem(mIndex);
					}
				});
			}

			// Highlights the tab for the current page; for example item 12 with 5 tabs selects tab
			// 2.
			selectTab(mPager.getCurrentItem() % mTabsCount);
		}
	}

	public void notifyDatasetChanged() {
		if (mPager != null && mAdapter != null) {
			initTabs();
		}
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
		selectTab(position % mTabsCount);
		animateToTab(position % mTabsCount);
	}

	private void selectTab(int position) {
		int pos = 0;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			// Only FixedTabButton children are counted and marked, so dividers are skipped and pos
			// tracks the tab index.
			if(mTabLayout.getChildAt(i) instanceof FixedTabButton){
				mTabLayout.getChildAt(i).setSelected(pos == position);
				++pos;
			}
		}
	}

	private View getSeparator() {
		View v = new View(mContext);
		// One pixel wide divider, inset by the top and bottom margin fields; a drawable, when set,
		// takes precedence over the plain color.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, LayoutParams.FILL_PARENT);
		params.setMargins(0, mDividerMarginTop, 0, mDividerMarginBottom);
		v.setLayoutParams(params);
		if (mDividerDrawable != null) {
			v.setBackgroundDrawable(mDividerDrawable);
		} else {
			v.setBackgroundColor(mDividerColor);
		}
		return v;
	}

}
