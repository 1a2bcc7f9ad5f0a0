package com.belnevio.android.teltatro.detail.sidebar;

import android.content.Context;
import android.util.AttributeSet;

import com.belnevio.android.teltatro.widget.GridViewForScrollView;

/**
 * Grid of the detail page (recommended apps, category tags). The page scrolls as a whole, so the
 * grid shows all its rows at full height, as GridViewForScrollView does.
 */
public class TagsGridView extends GridViewForScrollView {

	public TagsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
