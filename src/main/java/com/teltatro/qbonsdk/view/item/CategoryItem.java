package com.teltatro.qbonsdk.view.item;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.FreeTextView;
import com.teltatro.qbonsdk.view.layout.FreeLayout;

/**
 * List row of a category: its name on an 80-high line with a divider below. The adapter sets the
 * name and its colour.
 */
public class CategoryItem extends FreeLayout {

	public FreeTextView categoryNameText;

	public CategoryItem(Context context) {
		super(context);

		categoryNameText = (FreeTextView) addFreeView(new FreeTextView(context), MATCH_PARENT, 80);
		setMargin(categoryNameText, ViewCaculate.getPadding(30.0F), 0, ViewCaculate.getPadding(30.0F), 0);
		setFreeText(categoryNameText, Gravity.CENTER_VERTICAL, ViewCaculate.getTextSize(18), Color.GRAY, "");
		categoryNameText.setSingleLine(true);

		View divideView = addFreeView(new View(context), MATCH_PARENT, 1, categoryNameText, new int[] { BELOW });
		divideView.setBackgroundColor(Color.LTGRAY);
	}
}
