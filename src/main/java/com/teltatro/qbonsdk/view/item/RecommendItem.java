package com.teltatro.qbonsdk.view.item;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.FreeTextView;
import com.teltatro.qbonsdk.view.layout.FreeLayout;

/**
 * List row of a search suggestion: the keyword on an 80-high line with a divider below, which the
 * adapter hides on the last row.
 */
public class RecommendItem extends FreeLayout {

	public FreeTextView recommendText;
	public View divideView;

	public RecommendItem(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);

		recommendText = (FreeTextView) addFreeView(new FreeTextView(context), MATCH_PARENT, 80);
		setMargin(recommendText, ViewCaculate.getPadding(30.0F), 0, ViewCaculate.getPadding(30.0F), 0);
		setFreeText(recommendText, Gravity.CENTER_VERTICAL, ViewCaculate.getTextSize(18), Color.DKGRAY, "");
		recommendText.setSingleLine(true);

		divideView = addFreeView(new View(context), MATCH_PARENT, 1, recommendText, new int[] { BELOW });
		divideView.setBackgroundColor(Color.LTGRAY);
	}
}
