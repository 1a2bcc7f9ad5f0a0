package com.belnevio.android.teltatro.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tab of SwipeyTabsAdapter, inflated from view_main_home_tab, which gives its look; the adapter
 * sets its title.
 */
public class SwipeyTabButton extends TextView {

	public SwipeyTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
