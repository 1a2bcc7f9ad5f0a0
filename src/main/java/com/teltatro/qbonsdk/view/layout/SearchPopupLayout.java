/*
 * Search popup on BaseLayout, drawn over the qbon_bg_search_recommend background. The title bar
 * gets a SearchView placed to the right of BaseLayout's backLayout. The content area gets a
 * ListView for results.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.SearchView;

public class SearchPopupLayout extends BaseLayout{

	public ListView listview;
	public SearchView searchLayout;
	
	public SearchPopupLayout(Context context) {
		super(context);
		this.setFreeLayoutFF();
			this.setFocusableInTouchMode(true);
			this.setBackgroundResource(R.drawable.qbon_bg_search_recommend);
			
			
			 // Positioned RIGHT_OF backLayout, so it depends on BaseLayout having created
			 // backLayout in titleLayout.
			 searchLayout = (SearchView) titleLayout.addFreeView(new SearchView(context), 516, 66, new int[] { CENTER_VERTICAL }, backLayout, new int[] { RIGHT_OF });
			searchLayout.setBackgroundResource(R.drawable.qbon_bg_searchbar);
			this.setMargin(searchLayout, ViewCaculate.getPadding(40), 0, 0, 0);
			
			
		// WRAP_CONTENT height lets the list take only as much height as its rows need, up to the
		// content area.
		listview = (ListView) contentLayout.addFreeView(new ListView(context), MATCH_PARENT, WRAP_CONTENT);
		listview.setScrollingCacheEnabled(false);
		listview.setSaveEnabled(false);
		listview.setDividerHeight(0);
		// A transparent cache colour hint stops the list from painting a solid colour over the
		// popup background while scrolling.
		listview.setCacheColorHint(Color.TRANSPARENT);
	}

}
