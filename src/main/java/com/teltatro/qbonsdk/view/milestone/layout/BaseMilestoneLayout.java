/*
 * Builds a transparent wrapper around a centered 560-wide card. The card has two parts:
 * contentLayout on top, left empty here for subclasses to fill, and an 88-high button row below
 * it. The button row is split into a left half with an icon and text, a 2-wide divider, and a
 * right half with text only. Both texts start empty and are filled through the public fields,
 * while the card's height follows whatever subclasses put in contentLayout.
 */
package com.teltatro.qbonsdk.view.milestone.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.style.StyleSet;
import com.teltatro.qbonsdk.style.StyleSetCreator;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.FreeTextView;
import com.teltatro.qbonsdk.view.layout.FreeLayout;

public class BaseMilestoneLayout extends FreeLayout{

	public FreeLayout contentLayout;
	
	public FreeLayout leftLayout;
	public View leftIconView;
	public FreeTextView leftText;
	public FreeTextView rightText;
	public View rightIconView;
	
	public BaseMilestoneLayout(Context context) {
		super(context);
		StyleSet styleSet = StyleSetCreator.createStyleSet();
		setFreeLayoutWW();
		setBackgroundColor(Color.TRANSPARENT);
		
		// The card is 560 wide with wrapped height and centered in this transparent view. Its
		// color shows wherever a child draws no background of its own, such as the button row.
		FreeLayout baseLayout = (FreeLayout) 
				addFreeView(new FreeLayout(context), 560, WRAP_CONTENT, new int[]{FreeLayout.CENTER_IN_PARENT});
		baseLayout.setBackgroundColor(styleSet.getPopUpButtonBgColor());
		
		contentLayout = (FreeLayout) 
				baseLayout.addFreeView(new FreeLayout(context), 560, WRAP_CONTENT);
		
		// The button row is anchored BELOW contentLayout, so its position moves with the height
		// subclasses give the content.
		FreeLayout buttonLayout = (FreeLayout) 
				baseLayout.addFreeView(new FreeLayout(context), 560, 88, contentLayout, new int[]{BELOW});
		
		// The halves are sized 279 + 2 + 279 = 560: left half, centered 2-wide divider, right half
		// aligned to the right edge.
		leftLayout = (FreeLayout) 
				buttonLayout.addFreeView(new FreeLayout(context), 279, 88, new int[]{FreeLayout.CENTER_VERTICAL});
		
		// The wrapping sub-layout lets the icon and text be centered as one unit inside the left
		// half, whatever the text length.
		FreeLayout subLeftLayout = (FreeLayout) 
				leftLayout.addFreeView(new FreeLayout(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{FreeLayout.CENTER_IN_PARENT});
		
		leftIconView = 
				subLeftLayout.addFreeView(new View(context), 48, 48, new int[]{FreeLayout.CENTER_VERTICAL});
		
		leftIconView.setBackgroundResource(R.drawable.qbon_popupsdk_icon_wallet);
		
		// The text is anchored RIGHT_OF the 48x48 icon, so the pair reads icon then label.
		leftText = (FreeTextView) 
				subLeftLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{FreeLayout.CENTER_VERTICAL}, 
						leftIconView, new int[]{RIGHT_OF});
		
		setFreeText(leftText, Gravity.CENTER, ViewCaculate.getTextSize(17), Color.parseColor(Const.COLOR_BLUE_1), "");
		
		View border = buttonLayout.addFreeView(new View(context), 2, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{FreeLayout.CENTER_IN_PARENT});
		border.setBackgroundResource(styleSet.getPopUpDividerDrawableId());
		
		rightText = (FreeTextView) 
				buttonLayout.addFreeView(new FreeTextView(context), 279, 88, new int[]{FreeLayout.CENTER_VERTICAL, FreeLayout.ALIGN_PARENT_RIGHT});
		
		setFreeText(rightText, Gravity.CENTER, ViewCaculate.getTextSize(17), Color.parseColor(Const.COLOR_BLUE_1), "");
	}
	
}
