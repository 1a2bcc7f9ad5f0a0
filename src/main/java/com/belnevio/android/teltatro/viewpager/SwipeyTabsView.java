package com.belnevio.android.teltatro.viewpager;

import android.view.View;

/**
 * Holds the adapter type that gives tab strips such as ScrollTabsView their tabs.
 */
public class SwipeyTabsView {

	public interface TabsAdapter {
		/** @return the tab view for the page at position */
		View getView(int position);

		int getCount();
	}
}
