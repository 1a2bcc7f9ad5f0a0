/*
 * An EmptyView with an extra 580x74 orange-text button on a rounded background below the message.
 * Both the button text and the inherited message are blank at construction, so the caller must
 * supply both.
 */
package com.teltatro.qbonsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.util.ViewCaculate;

public class ClickBackEmptyView extends EmptyView {

	public FreeTextView noResultClickText;

	@SuppressWarnings("deprecation")
	public ClickBackEmptyView(Context context) {
		super(context);
		// The button is anchored BELOW the inherited text view, so it moves when that message
		// grows, with 30 padding units between them.
		noResultClickText = (FreeTextView) addFreeView(new FreeTextView(context), 580, 74, new int[] { CENTER_HORIZONTAL },
				text, new int[] { BELOW });
		noResultClickText.setBackgroundResource(R.drawable.radius_background);
		setFreeText(noResultClickText, Gravity.CENTER, ViewCaculate.getTextSize(20),
				Color.parseColor(Const.COLOR_ORANGE_BASE), "");
		text.setText("");
		setMargin(noResultClickText, 0, ViewCaculate.getPadding(30), 0, 0);
	}

}
