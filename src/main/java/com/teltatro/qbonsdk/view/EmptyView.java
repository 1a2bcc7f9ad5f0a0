/*
 * The placeholder shown for empty results: a style-driven background, a centred 207x207 empty
 * image 60 padding units from the top, and the default empty message 30 units below it. text is
 * public so subclasses and callers can replace the message or anchor views under it.
 */
package com.teltatro.qbonsdk.view;

import android.content.Context;
import android.view.Gravity;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.style.StyleSet;
import com.teltatro.qbonsdk.style.StyleSetCreator;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.layout.FreeLayout;

public class EmptyView extends FreeLayout {

	public FreeTextView text;

	@SuppressWarnings("deprecation")
	public EmptyView(Context context) {
		super(context);
		setFreeLayoutFF();
		// The style set is read once here, so colors and the image id are fixed for the life of
		// this view.
		StyleSet styleSet = StyleSetCreator.createStyleSet();

		setBackgroundColor(styleSet.getBgColor());
		CustomImage imageView = (CustomImage) addFreeView(new CustomImage(context, styleSet.getEmptyQbonDrawableId()), 207, 207, new int[] { CENTER_HORIZONTAL });
		setMargin(imageView, 0, ViewCaculate.getPadding(60), 0, 0);
		// The message is anchored BELOW the image, so its position follows the image's size and
		// margin.
		text = (FreeTextView) addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[] { CENTER_HORIZONTAL },
				imageView, new int[] { BELOW });
		setFreeText(text, Gravity.CENTER_VERTICAL, ViewCaculate.getTextSize(20),
				styleSet.getEmptyQbonTextColor(), context.getString(R.string.qbon_empty_text));
		setMargin(text, 0, ViewCaculate.getPadding(30), 0, 0);
	}
}
