/*
 * Fills the inherited contentLayout of the milestone card with offer details. At the top is a
 * 560x343 offer image, and below it a 109-high description strip holding a small title and a
 * larger single-line offer text. The base class supplies the button row beneath, and the three
 * public fields are filled in by other code.
 */
package com.teltatro.qbonsdk.view.milestone.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;

import com.teltatro.qbonsdk.style.StyleSet;
import com.teltatro.qbonsdk.style.StyleSetCreator;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.FreeTextView;
import com.teltatro.qbonsdk.view.layout.FreeLayout;

public class GetOfferLayout extends BaseMilestoneLayout{

	public ImageView offerImage;
	public FreeTextView getOfferTitleText;
	public FreeTextView offerText;
	
	public GetOfferLayout(Context context) {
		super(context);
		final StyleSet styleSet = StyleSetCreator.createStyleSet();
		setFreeLayoutWW();
		
		offerImage = (ImageView) 
				contentLayout.addFreeView(new ImageView(context), 560, 343, new int[]{FreeLayout.CENTER_HORIZONTAL});
		// FIT_XY stretches any loaded image to exactly 560x343, ignoring its aspect ratio.
		offerImage.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// The content height becomes 343 + 109 = 452, so the base class's 88-high button row lands
		// below that, for a card height of 540.
		FreeLayout desLayout = (FreeLayout) 
				contentLayout.addFreeView(new FreeLayout(context), 560, 109, offerImage, new int[]{FreeLayout.BELOW});
		desLayout.setBackgroundColor(styleSet.getBgColor());
		
		getOfferTitleText = (FreeTextView) 
				desLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT);
		
		setFreeText(getOfferTitleText, Gravity.LEFT, ViewCaculate.getTextSize(13), styleSet.getTitleColor(), "");
		// Left and top margins of getPadding(24) inset the title within the description strip.
		setMargin(getOfferTitleText, ViewCaculate.getPadding(24), ViewCaculate.getPadding(24), 0, 0);
		
		// BELOW plus ALIGN_LEFT stacks the offer text under the title and gives it the same left
		// edge, including the 24 margin.
		offerText = (FreeTextView) 
				desLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, getOfferTitleText, new int[]{FreeLayout.BELOW, FreeLayout.ALIGN_LEFT});
		
		setFreeText(offerText, Gravity.CENTER, ViewCaculate.getTextSize(19), Color.WHITE, "");
		// Single line with end ellipsis truncates long offer text instead of letting it wrap past
		// the fixed 109-high strip.
		offerText.setSingleLine(true);
		offerText.setEllipsize(TextUtils.TruncateAt.END);
	}
}
