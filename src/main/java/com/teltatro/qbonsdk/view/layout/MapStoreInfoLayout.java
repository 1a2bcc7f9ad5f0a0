/*
 * Builds a map info bubble: a fixed-size box with a background, an arrow icon at its right, a
 * single-line name and a single-line address, plus a small pointer image centered under the box.
 * All views are created in the constructor. Callers fill the two public text fields afterwards,
 * and both start empty.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.FreeTextView;

public class MapStoreInfoLayout extends FreeLayout {
	/**
	 * Public so callers can set the offer name; it is single line and truncated with an ellipsis
	 * at the end.
	 */
	public FreeTextView offerNameText;
	public FreeTextView offerAddressText;
	
	public MapStoreInfoLayout(Context context) {
		super(context);
		
		setFreeLayoutFF();
		
		final FreeLayout infoLayout = (FreeLayout)addFreeView(new FreeLayout(context), 350, 85);
		infoLayout.setBackgroundResource(R.drawable.qbon_bg_map_info);
		
		// The arrow is created first because both text views are placed LEFT_OF it and need it to
		// exist as an anchor.
		final View arrowView = infoLayout.addFreeView(new View(context), 30, 30,new int[]{RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.CENTER_VERTICAL});
		setMargin(arrowView, 0, 0, ViewCaculate.getPadding(14), 0);
		arrowView.setBackgroundResource(R.drawable.qbon_btn_list_on);
		
		offerNameText = (FreeTextView)infoLayout.addFreeView(new FreeTextView(context), MATCH_PARENT, WRAP_CONTENT,arrowView,new int[]{RelativeLayout.LEFT_OF});
		setFreeText(offerNameText, Gravity.CENTER_VERTICAL, ViewCaculate.getTextSize(16), Color.WHITE, "");
		setMargin(offerNameText, ViewCaculate.getPadding(14), ViewCaculate.getPadding(6), 0, 0);
		
		offerNameText.setEllipsize(TextUtils.TruncateAt.END);
		offerNameText.setSingleLine(true);
		// The address is pinned to the bottom of the box and aligned to the name's left edge, so
		// the name's left margin of 14 also lines up the address. It also stays left of the arrow.
		offerAddressText = (FreeTextView)infoLayout.addFreeView(new FreeTextView(context), MATCH_PARENT, WRAP_CONTENT,new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM},offerNameText,new int[]{RelativeLayout.ALIGN_LEFT},arrowView,new int[]{RelativeLayout.LEFT_OF});
		setMargin(offerAddressText, 0, 0, 0, ViewCaculate.getPadding(6));
		offerAddressText.setSingleLine(true);
		offerAddressText.setEllipsize(TextUtils.TruncateAt.END);
		setFreeText(offerAddressText, Gravity.CENTER_VERTICAL, ViewCaculate.getTextSize(12), Color.WHITE, "");
		
		// The pointer is added to this outer layout, not to infoLayout, so it can sit centered
		// below the box instead of inside it.
		final View tangleView = addFreeView(new View(context), 36, 24,new int[]{RelativeLayout.CENTER_HORIZONTAL},infoLayout,new int[]{RelativeLayout.BELOW});
		tangleView.setBackgroundResource(R.drawable.qbon_bg_map_info_arrow);
	}
	
}
