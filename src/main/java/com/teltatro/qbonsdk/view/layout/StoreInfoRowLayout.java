package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.text.TextUtils;

import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.CustomFreeTextView;
import com.teltatro.qbonsdk.view.CustomImage;
import com.teltatro.qbonsdk.view.FreeTextView;

/**
 * One row of the store info: an icon, a title beside it and the content text up to the row's right
 * edge. The caller sets the icon's drawable and the texts.
 */
public class StoreInfoRowLayout extends FreeLayout {

	public CustomImage icon;
	public FreeTextView titleText;
	public CustomFreeTextView contentText;

	public StoreInfoRowLayout(Context context) {
		super(context);

		icon = (CustomImage) addFreeView(new CustomImage(context, 0), 36, 36, new int[] { CENTER_VERTICAL });
		setMargin(icon, ViewCaculate.getPadding(24.0F), 0, 0, 0);

		titleText = (FreeTextView) addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT,
				new int[] { CENTER_VERTICAL }, icon, new int[] { RIGHT_OF });
		setMargin(titleText, ViewCaculate.getPadding(14.0F), 0, 0, 0);

		// Two lines at most, so a long address stays inside the row.
		contentText = (CustomFreeTextView) addFreeView(new CustomFreeTextView(context, 0), MATCH_PARENT,
				WRAP_CONTENT, new int[] { CENTER_VERTICAL, ALIGN_PARENT_RIGHT }, titleText, new int[] { RIGHT_OF });
		setMargin(contentText, ViewCaculate.getPadding(14.0F), 0, ViewCaculate.getPadding(24.0F), 0);
		contentText.setMaxLines(2);
		contentText.setEllipsize(TextUtils.TruncateAt.END);
	}
}
