/*
 * Shows a full-screen orange offline notice. A centered no-wifi image sits 224 from the top, a
 * message sits below it and a rounded, bold retry button sits below the message. Each element is
 * stacked with BELOW and a top margin of 50. retryText is the public handle for the retry control.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.CustomImage;
import com.teltatro.qbonsdk.view.FreeTextView;

public class NoInternetLayout extends FreeLayout {
	public NoInternetLayout(Context context) {
		super(context);
		
		setFreeLayoutFF();
		setBackgroundColor(Color.parseColor(Const.COLOR_ORANGE_BASE));
		
		image = (CustomImage)addFreeView(new CustomImage(context, R.drawable.qbon_icon_nowifi), 291, 199,new int[]{CENTER_HORIZONTAL});
		setMargin(image, 0, ViewCaculate.getPadding(224), 0, 0);
		
		// Wrap-content and centered horizontally, so its width follows the message text. The retry
		// button is anchored below it.
		final FreeTextView noInternetText = (FreeTextView)addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT,new int[]{CENTER_HORIZONTAL},image,new int[]{BELOW});
		setFreeText(noInternetText, Gravity.CENTER_HORIZONTAL, ViewCaculate.getTextSize(16), Color.WHITE, context.getString(R.string.qbon_nointernet_text));
		setMargin(noInternetText, 0, ViewCaculate.getPadding(50), 0, 0);
		
		retryText = (FreeTextView)addFreeView(new FreeTextView(context), 316, 73,new int[]{CENTER_HORIZONTAL},noInternetText,new int[]{BELOW});
		setFreeText(retryText, Gravity.CENTER, ViewCaculate.getTextSize(18), Color.parseColor(Const.COLOR_BLACK_GREY1), context.getString(R.string.qbon_noiternet_retry_text));
		retryText.setBackgroundResource(R.drawable.radius_background);
		// Keeps the typeface set earlier and only adds bold.
		retryText.setTypeface(retryText.getTypeface(), Typeface.BOLD);
		setMargin(retryText, 0, ViewCaculate.getPadding(50), 0, 0);
		
	}
	
	CustomImage image;
	public FreeTextView retryText;
	
}
