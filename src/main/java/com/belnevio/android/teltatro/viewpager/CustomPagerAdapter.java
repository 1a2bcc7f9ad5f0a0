package com.belnevio.android.teltatro.viewpager;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belnevio.android.teltatro.R;

import java.lang.ref.WeakReference;

/**
 * Adapter of the tabbed screens: one page per title. Pages are made lazily: the pager gets an
 * empty frame for each page, and getView builds the page into it the first time it becomes the
 * current one. A page is built once and kept for the adapter's life.
 */
public abstract class CustomPagerAdapter extends PagerAdapter {

	/** The page each screen showed when it was last left, by the screen's key. */
	private static final SparseArray<WeakReference<View>> sPerViews = new SparseArray<WeakReference<View>>();

	private final FrameLayout[] mPages;

	public CustomPagerAdapter(int[] titleResIds) {
		mPages = new FrameLayout[titleResIds.length];
	}

	public CustomPagerAdapter(String[] titles) {
		mPages = new FrameLayout[titles.length];
	}

	/**
	 * Builds the page at position when it is first shown (and again at each showing while it gives
	 * null).
	 * 
	 * @return the page, or null to leave it empty
	 */
	protected abstract View getView(int position);

	/**
	 * Keeps the page a screen shows under the screen's key, as it is left.
	 */
	public static void setPerView(int key, View view) {
		sPerViews.put(key, new WeakReference<View>(view));
	}

	/**
	 * Sets up the activity's pager (id viewpager) with the adapter and its tab strip (id
	 * tabsscrollview) with one tab per title, the page at current shown first.
	 */
	public static CustomViewPager initFixedViewFlow(Activity activity, int[] titleResIds,
			PagerAdapter adapter, int current) {
		String[] titles = new String[titleResIds.length];
		for (int i = 0; i < titleResIds.length; i++) {
			titles[i] = activity.getString(titleResIds[i]);
		}
		return initFixedViewFlow(activity, titles, adapter, current);
	}

	public static CustomViewPager initFixedViewFlow(Activity activity, String[] titles,
			PagerAdapter adapter, int current) {
		CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.viewpager);
		ScrollTabsView tabs = (ScrollTabsView) activity.findViewById(R.id.tabsscrollview);
		pager.setAdapter(adapter);
		pager.setCurrentItem(current);
		tabs.setAdapter(new ScrollTabsAdapter(activity, titles));
		tabs.setViewPager(pager);
		return pager;
	}

	@Override
	public int getCount() {
		return mPages.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (mPages[position] == null) {
			mPages[position] = new FrameLayout(container.getContext());
		}
		container.addView(mPages[position]);
		return mPages[position];
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The pager hands null while it has no pages.
		FrameLayout page = (FrameLayout) object;
		if (page != null && page.getChildCount() == 0) {
			View view = getView(position);
			if (view != null) {
				page.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
			}
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
