package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.FreeEditText;
import com.teltatro.qbonsdk.view.FreeTextView;

/**
 * One input row: an icon, a title beside it and an edit field filling the rest of the row up to its
 * right edge. The caller sets the icon's drawable and the texts.
 */
public class IconInputLayout extends FreeLayout {

	public View icon;
	public FreeTextView inputTitleText;
	public FreeEditText inputEditText;

	public IconInputLayout(Context context) {
		super(context);

		icon = addFreeView(new View(context), 36, 36, new int[] { CENTER_VERTICAL });
		setMargin(icon, ViewCaculate.getPadding(24.0F), 0, 0, 0);

		inputTitleText = (FreeTextView) addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT,
				new int[] { CENTER_VERTICAL }, icon, new int[] { RIGHT_OF });
		setMargin(inputTitleText, ViewCaculate.getPadding(10.0F), 0, 0, 0);

		inputEditText = (FreeEditText) addFreeView(new FreeEditText(context), MATCH_PARENT, MATCH_PARENT,
				new int[] { ALIGN_PARENT_RIGHT }, inputTitleText, new int[] { RIGHT_OF });
		setMargin(inputEditText, ViewCaculate.getPadding(10.0F), 0, ViewCaculate.getPadding(24.0F), 0);
		// The row's own background is the field's frame.
		inputEditText.setBackgroundColor(Color.TRANSPARENT);
	}
}
