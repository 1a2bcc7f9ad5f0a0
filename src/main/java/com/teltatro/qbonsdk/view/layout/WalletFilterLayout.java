/*
 * Builds a two-segment filter bar entirely in its constructor: a left segment holding the redeem
 * label and a right segment holding the redeemed label, placed side by side. Each segment is a
 * CustomFreeLayout with a centered white text and a small 13x13 image placed just left of that
 * text. The six public fields expose the segments, texts and images so other code can change their
 * backgrounds, labels or visibility after construction.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.CustomFreeTextView;
import com.teltatro.qbonsdk.view.CustomImage;

public class WalletFilterLayout extends CustomFreeLayout{

	public CustomFreeLayout notRedeemLayout;
	public CustomFreeLayout redeemedLayout;
	
	public CustomFreeTextView leftText;
	public CustomFreeTextView rightText;
	
	public CustomImage leftPointView;
	public CustomImage rightPointView;
	
	public WalletFilterLayout(Context context) {
		super(context, 0);
		setFreeLayoutWW();
		
		// The left segment is 290x68 and uses the drawable named with "left_on", while the right
		// segment uses the one named "right". The two segments therefore start with different
		// backgrounds.
		notRedeemLayout = (CustomFreeLayout) 
				addFreeView(new CustomFreeLayout(context, R.drawable.qbon_btn_label_left_on), 290, 68, new int[]{RelativeLayout.CENTER_VERTICAL});
		
		leftText = (CustomFreeTextView) 
				notRedeemLayout.addFreeView(new CustomFreeTextView(context, 0), ViewGroup.LayoutParams.WRAP_CONTENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_IN_PARENT});
		
		setFreeText(leftText, Gravity.CENTER, ViewCaculate.getTextSize(14), Color.WHITE, context.getString(R.string.qbon_filter_redeem));
		
		// The image is anchored LEFT_OF leftText, so leftText must already exist before this call.
		// Moving this above the text creation would leave the anchor null.
		leftPointView = (CustomImage) 
				notRedeemLayout.addFreeView(new CustomImage(context, R.drawable.qbon_btn_label_on_icon), 13, 13, new int[]{RelativeLayout.CENTER_VERTICAL}, 
				leftText ,new int[]{RelativeLayout.LEFT_OF});
		// A right margin of getPadding(10) keeps a gap between the image and the label it sits
		// beside.
		setMargin(leftPointView, 0, 0, ViewCaculate.getPadding(10), 0);
		
		// Placing this segment RIGHT_OF notRedeemLayout puts the two 290-wide segments edge to
		// edge, 580 in total. That matches the 580 width WalletListLayout gives this bar.
		redeemedLayout = (CustomFreeLayout) 
				addFreeView(new CustomFreeLayout(context, R.drawable.qbon_btn_label_right), 290, 68, 
						new int[]{RelativeLayout.CENTER_VERTICAL}, notRedeemLayout ,new int[]{RelativeLayout.RIGHT_OF});
		
		rightText = (CustomFreeTextView) 
				redeemedLayout.addFreeView(new CustomFreeTextView(context, 0), ViewGroup.LayoutParams.WRAP_CONTENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_IN_PARENT});
		
		setFreeText(rightText, Gravity.CENTER, ViewCaculate.getTextSize(14), Color.WHITE, context.getString(R.string.qbon_filter_redeemed));
		
		// The right image uses the same drawable as the left image, so both segments show an
		// identical marker.
		rightPointView = (CustomImage) 
				redeemedLayout.addFreeView(new CustomImage(context, R.drawable.qbon_btn_label_on_icon), 13, 13, new int[]{RelativeLayout.CENTER_VERTICAL}, 
				rightText ,new int[]{RelativeLayout.LEFT_OF});
		setMargin(rightPointView, 0, 0, ViewCaculate.getPadding(10), 0);
	}

}
