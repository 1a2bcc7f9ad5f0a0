package com.teltatro.qbonsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

/**
 * ListView for rows that draw their own background: no selector, and a transparent cache hint so
 * the list's own background shows while scrolling.
 */
public class CustomListview extends ListView {

	public CustomListview(Context context) {
		super(context);
		setCacheColorHint(Color.TRANSPARENT);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Rows are drawn directly while scrolling instead of from a cached bitmap.
		setScrollingCacheEnabled(false);
	}
}
