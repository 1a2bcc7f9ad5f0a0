/*
 * Shows the about screen: BaseLayout's title bar with the about title, and a full-size image
 * filling the content area. A version label sits in the bottom-right corner over the image. It is
 * added after the image, so it comes later in the content layout's child order.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.CustomImage;
import com.teltatro.qbonsdk.view.FreeTextView;

public class AboutQbonLayout extends BaseLayout {

	public AboutQbonLayout(Context context) {
		super(context);
		
		titleText.setText(context.getString(R.string.qbon_title_about_qbon));
		
		// 이미지 배경
		CustomImage imageView = (CustomImage) contentLayout.addFreeView(new CustomImage(context, R.drawable.qbon_aboutabon),
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// CENTER_CROP fills the whole content area at the image's own aspect ratio and trims
		// whichever edges overflow.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		FreeTextView versionText = (FreeTextView) contentLayout.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				new int[] { ALIGN_PARENT_RIGHT, ALIGN_PARENT_BOTTOM});
		setMargin(versionText, 0, 0, ViewCaculate.getPadding(10.0F), ViewCaculate.getPadding(10.0F));
		// The label text is the localized version prefix joined directly to a fixed build string,
		// so the prefix resource must carry any separator it needs.
		setFreeText(versionText, Gravity.LEFT, ViewCaculate.getTextSize(15), Color.BLACK, context.getString(R.string.qbon_about_version) + "1.4.7 Build 2");
	}
}
