/*
 * Builds the scrolling offer detail screen inside the base title and content frame. The title bar
 * gets a share button. A white scrollable column holds, in order, the offer image, a three-cell
 * strip (number, distance, value), the name, the description, a red get button with an arrow, a
 * divider and the store info block. Each column item is anchored BELOW the previous one, so
 * removing or reordering an anchor view breaks the chain. Public fields expose the views that
 * callers fill with data or attach clicks to.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.CustomFreeTextView;
import com.teltatro.qbonsdk.view.CustomImage;
import com.teltatro.qbonsdk.view.FreeTextView;

public class OfferDetailLayout extends BaseLayout {
	public CustomImage shareImage;
	public CustomImage offerImage;
	public CustomFreeTextView numText;
	public CustomFreeTextView distanceText;
	public CustomFreeTextView valueText;
	
	public CustomFreeTextView offerNameText;
	public FreeTextView offerNameDesText;
	
	public CustomFreeLayout getLayout;
	public CustomFreeTextView offerGetText;
	
	public StoreInfoLayout storeInfoLayout;
	
	public OfferDetailLayout(Context context) {
		super(context);
		
		setFreeLayoutFF();
		
		shareImage = (CustomImage)titleLayout.addFreeView(new CustomImage(context, R.drawable.qbon_btn_nav_share,R.drawable.qbon_btn_nav_share_on), 50, 50,new int[]{RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.CENTER_VERTICAL});
		setMargin(shareImage, 0, 0, ViewCaculate.getPadding(24), 0);
		
		// Children of the column are added to the returned layout, which is the one placed in a
		// scroll view inside contentLayout.
		final FreeLayout scrollLayout = contentLayout.addFreeScrollView(new FreeLayout(context), MATCH_PARENT,MATCH_PARENT);
		scrollLayout.setBackgroundColor(Color.WHITE);
		
		// FIT_XY stretches any picture to the 640 by 392 box without keeping its aspect ratio.
		offerImage = (CustomImage)scrollLayout.addFreeView(new CustomImage(context, R.drawable.qbon_img_alloffers_focus), 640, 392,new int[]{RelativeLayout.CENTER_HORIZONTAL});
		offerImage.setScaleType(ImageView.ScaleType.FIT_XY);
		
		
		// The strip's cells are chained RIGHT_OF each other with widths 308 + 152 + 178 = 638,
		// which leaves 2 of the 640 width unused at the right.
		final CustomFreeLayout offerInfoLayout = (CustomFreeLayout)scrollLayout.addFreeView(new CustomFreeLayout(context, 0), 640, 98,new int[]{RelativeLayout.CENTER_HORIZONTAL},offerImage,new int[]{RelativeLayout.BELOW});
		offerInfoLayout.setBackgroundColor(Color.parseColor(Const.COLOR_GREY_11));
		
		final FreeLayout numLayout = (FreeLayout)offerInfoLayout.addFreeView(new FreeLayout(context), 308, MATCH_PARENT);
		final FreeTextView numTitleText = (FreeTextView)numLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT,new int[]{RelativeLayout.CENTER_VERTICAL});
		setMargin(numTitleText, ViewCaculate.getPadding(24), 0, 0, 0);
		setFreeText(numTitleText, Gravity.LEFT, ViewCaculate.getTextSize(12), Color.parseColor(Const.COLOR_ORANGE_BASE), context.getString(R.string.qbon_offer_detail_num));
		
		// Sits RIGHT_OF the label so the number follows it on the same vertically centered line.
		numText = (CustomFreeTextView)numLayout.addFreeView(new CustomFreeTextView(context, 0), WRAP_CONTENT, WRAP_CONTENT,new int[]{RelativeLayout.CENTER_VERTICAL},numTitleText,new int[]{RelativeLayout.RIGHT_OF});
		setMargin(numText, ViewCaculate.getPadding(30), 0, 0, 0);
		// Starts out with the label string as its text until a caller replaces it.
		setFreeText(numText, Gravity.LEFT, ViewCaculate.getTextSize(24), Color.parseColor(Const.COLOR_ORANGE_BASE), context.getString(R.string.qbon_offer_detail_num));
		setMargin(numText, ViewCaculate.getPadding(30), 0, 0, ViewCaculate.getPadding(8));
		// A 1 by 72 border image at the cell's right edge separates it from the next cell. The
		// distance cell repeats it, and the last (value) cell has none.
		numLayout.addFreeView(new CustomImage(context, R.drawable.qbon_bg_offer_cost_border), 1, 72,new int[]{RelativeLayout.CENTER_VERTICAL,RelativeLayout.ALIGN_PARENT_RIGHT});
		
		final FreeLayout distanceLayout = (FreeLayout)offerInfoLayout.addFreeView(new FreeLayout(context), 152, MATCH_PARENT,numLayout,new int[]{RelativeLayout.RIGHT_OF});
		// The icon and label are wrapped in their own layout so the pair is centered horizontally
		// as one unit, 14 below the cell top.
		final FreeLayout distanceTitleLayout = (FreeLayout)distanceLayout.addFreeView(new FreeLayout(context), WRAP_CONTENT, WRAP_CONTENT,new int[]{RelativeLayout.CENTER_HORIZONTAL});
		setMargin(distanceTitleLayout, 0, ViewCaculate.getPadding(14), 0, 0);
		
		final CustomImage iconView = (CustomImage)distanceTitleLayout.addFreeView(new CustomImage(context, R.drawable.qbon_bg_offer_cost_icon_cash_map) , 25, 25);
	
		final CustomFreeTextView distanceTitleText = (CustomFreeTextView)distanceTitleLayout.addFreeView(new CustomFreeTextView(context, 0), WRAP_CONTENT, WRAP_CONTENT,iconView,new int[]{RelativeLayout.RIGHT_OF});
		setFreeText(distanceTitleText, Gravity.LEFT, ViewCaculate.getTextSize(12), Color.parseColor(Const.COLOR_BLACK_GREY), context.getString(R.string.qbon_offer_detail_distance));
		
		// The large value is pinned to the cell bottom with a margin of 8, while the title row
		// sits at the top. This gives two rows inside the 98-high strip.
		distanceText = (CustomFreeTextView)distanceLayout.addFreeView(new CustomFreeTextView(context, 0), WRAP_CONTENT, WRAP_CONTENT,new int[]{RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.ALIGN_PARENT_BOTTOM});
		setFreeText(distanceText, Gravity.LEFT, ViewCaculate.getTextSize(20), Color.parseColor(Const.COLOR_BLACK_GREY), context.getString(R.string.qbon_offer_detail_distance));
		setMargin(distanceText, 0, 0, 0, ViewCaculate.getPadding(8));
		distanceLayout.addFreeView(new CustomImage(context, R.drawable.qbon_bg_offer_cost_border), 1, 72,new int[]{RelativeLayout.CENTER_VERTICAL,RelativeLayout.ALIGN_PARENT_RIGHT});
		
		// Same structure as the distance cell, but the value text starts empty.
		final FreeLayout valueLayout = (FreeLayout)offerInfoLayout.addFreeView(new FreeLayout(context), 178, MATCH_PARENT,distanceLayout,new int[]{RelativeLayout.RIGHT_OF});
		final FreeLayout valueTitleLayout = (FreeLayout)valueLayout.addFreeView(new FreeLayout(context), WRAP_CONTENT, WRAP_CONTENT,new int[]{RelativeLayout.CENTER_HORIZONTAL});
		setMargin(valueTitleLayout, 0, ViewCaculate.getPadding(14), 0, 0);
		
		final CustomImage iconView1 = (CustomImage)valueTitleLayout.addFreeView(new CustomImage(context, R.drawable.qbon_bg_offer_cost_icon_cash) , 25, 25);
	
		final CustomFreeTextView valueTitleText = (CustomFreeTextView)valueTitleLayout.addFreeView(new CustomFreeTextView(context, 0), WRAP_CONTENT, WRAP_CONTENT,iconView1,new int[]{RelativeLayout.RIGHT_OF});
		setFreeText(valueTitleText, Gravity.LEFT, ViewCaculate.getTextSize(12), Color.parseColor(Const.COLOR_BLACK_GREY), context.getString(R.string.qbon_offer_detail_coupon_value));
		
		valueText = (CustomFreeTextView)valueLayout.addFreeView(new CustomFreeTextView(context, 0), WRAP_CONTENT, WRAP_CONTENT,new int[]{RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.ALIGN_PARENT_BOTTOM});
		setFreeText(valueText, Gravity.LEFT, ViewCaculate.getTextSize(20), Color.parseColor(Const.COLOR_BLACK_GREY), "");
		setMargin(valueText, 0, 0, 0, ViewCaculate.getPadding(8));
		
		// A width of 590 centered in the 640 column leaves 25 on each side. The description below
		// uses the same width.
		offerNameText = (CustomFreeTextView)scrollLayout.addFreeView(new CustomFreeTextView(context, 0), 590, ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{RelativeLayout.CENTER_HORIZONTAL},offerInfoLayout,new int[]{RelativeLayout.BELOW});
		setMargin(offerNameText, 0, ViewCaculate.getPadding(36), 0, 0);
		setFreeText(offerNameText, Gravity.LEFT, ViewCaculate.getTextSize(20), Color.parseColor(Const.COLOR_ORANGE_BASE), "");
		
		offerNameDesText = (CustomFreeTextView)scrollLayout.addFreeView(new CustomFreeTextView(context, 0), 590, ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{RelativeLayout.CENTER_HORIZONTAL},offerNameText,new int[]{RelativeLayout.BELOW});
		setMargin(offerNameDesText, 0, ViewCaculate.getPadding(24), 0, 0);
		setFreeText(offerNameDesText, Gravity.LEFT, ViewCaculate.getTextSize(14), Color.parseColor(Const.COLOR_BLACK_GREY), "");
		
		// The button is built from two drawables and sits below the description. The label and
		// arrow are added as its children.
		getLayout = (CustomFreeLayout)scrollLayout.addFreeView(new CustomFreeLayout(context, R.drawable.qbon_btn_red, R.drawable.qbon_btn_red_on), 580, 74,new int[]{RelativeLayout.CENTER_HORIZONTAL},offerNameDesText,new int[]{RelativeLayout.BELOW});
	
		offerGetText = (CustomFreeTextView)getLayout.addFreeView(new CustomFreeTextView(context, 0), WRAP_CONTENT, WRAP_CONTENT,new int[]{RelativeLayout.CENTER_IN_PARENT});
		setFreeText(offerGetText, Gravity.CENTER, ViewCaculate.getTextSize(19), Color.WHITE, context.getString(R.string.qbon_offer_detail_get));
		
		setMargin(getLayout, 0, ViewCaculate.getPadding(20), 0, 0);
		// The label is centered in the button while the arrow is pinned right with a margin of 10.
		// A long label could therefore run under the arrow.
		final CustomImage arrowView = (CustomImage)getLayout.addFreeView(new CustomImage(context, R.drawable.qbon_bg_btn_arrow) ,23, 37,new int[]{RelativeLayout.CENTER_VERTICAL,RelativeLayout.ALIGN_PARENT_RIGHT});
		setMargin(arrowView, 0, 0, ViewCaculate.getPadding(10), 0);
		
		// A full-width divider 10 high, placed 36 below the button. The store block is anchored to
		// it.
		final CustomImage topLineView = (CustomImage)scrollLayout.addFreeView(new CustomImage(context, R.drawable.qbon_bg_offerdetail_hr) ,640, 10,new int[]{RelativeLayout.CENTER_HORIZONTAL},getLayout,new int[]{RelativeLayout.BELOW});
		setMargin(topLineView, 0, ViewCaculate.getPadding(36), 0, 0);
		
		// Wrap-content height, so the scroll column grows with whatever the store block holds.
		storeInfoLayout = (StoreInfoLayout)scrollLayout.addFreeView(new StoreInfoLayout(context), 640, WRAP_CONTENT,new int[]{RelativeLayout.CENTER_HORIZONTAL},topLineView,new int[]{RelativeLayout.BELOW});
		storeInfoLayout.setBackgroundColor(Color.parseColor(Const.COLOR_GREY_12));
	}
	
}
