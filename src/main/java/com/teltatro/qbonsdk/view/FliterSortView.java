/*
 * A filter and sort bar: a 96-tall grey strip across the top holding a 570x68 centred container.
 * The container's left half shows the all-categories label and its right half the sort label.
 * Under the strip is a ListView of choices, hidden at construction. The fields are public so
 * callers attach click handlers to the halves, give the list an adapter and toggle its visibility.
 */
package com.teltatro.qbonsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.layout.FreeLayout;

public class FliterSortView extends FreeLayout {

	public ListView fliterConditionListview;
	public FreeTextView leftSearchText, rightSearchText;

	@SuppressWarnings("deprecation")
	public FliterSortView(Context context) {
		super(context);
		setFreeLayoutFF();
		// The list starts at y = 96, exactly under the strip's height, and fills the rest of the
		// layout.
		fliterConditionListview = (ListView) addFreeView(new ListView(context), 0,
				96, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// A divider height of 0 removes row separators. Turning the scrolling cache off stops the
		// list from drawing its rows into a cached bitmap while scrolling.
		fliterConditionListview.setDividerHeight(0);
		fliterConditionListview.setBackgroundColor(Color.WHITE);
		fliterConditionListview.setScrollingCacheEnabled(false);
		fliterConditionListview.setVisibility(View.GONE);

		// The strip is added after the list, so it is drawn above it wherever the two overlap.
		FreeLayout infoLayout = (FreeLayout) addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT,
				96, new int[] { ALIGN_PARENT_TOP, CENTER_HORIZONTAL });
		infoLayout.setBackgroundColor(Color.parseColor(Const.COLOR_GREY_10));

		FreeLayout centerLayout = (FreeLayout) infoLayout.addFreeView(new FreeLayout(context), 570, 68,
				new int[] { CENTER_IN_PARENT });

		// Two 285-wide halves (285 + 285 = 570) exactly fill the container with no gap, each using
		// its own left or right rounded background.
		leftSearchText = (FreeTextView) centerLayout.addFreeView(new FreeTextView(context), 285,
				68, new int[] { ALIGN_PARENT_LEFT });
		leftSearchText.setBackgroundResource(R.drawable.qbon_btn_searchresult_left_normal);
		setFreeText(leftSearchText, Gravity.CENTER, ViewCaculate.getTextSize(19),
				Color.parseColor(Const.COLOR_GREY_4), context.getString(R.string.qbon_choose_category_all));
		// Fake bold thickens the stroke on the paint itself, so it works with any typeface.
		leftSearchText.getPaint().setFakeBoldText(true);

		rightSearchText = (FreeTextView) centerLayout.addFreeView(new FreeTextView(context), 285,
				68, new int[] { ALIGN_PARENT_RIGHT });
		rightSearchText.setBackgroundResource(R.drawable.qbon_btn_searchresult_right_normal);
		setFreeText(rightSearchText, Gravity.CENTER, ViewCaculate.getTextSize(19),
				Color.parseColor(Const.COLOR_GREY_4), context.getString(R.string.qbon_category_sort));
		rightSearchText.getPaint().setFakeBoldText(true);
	}
}
