package com.teltatro.qbonsdk.view.item;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.teltatro.qbonsdk.view.layout.FreeLayout;

/**
 * List row of up to three trade mark logos across a 600-wide list, left to right.
 */
public class TradeMarkListItem extends FreeLayout {

	public TradeMarkView leftTrade;
	public TradeMarkView midTrade;
	public TradeMarkView rightTrade;

	public TradeMarkListItem(Context context) {
		super(context);

		leftTrade = (TradeMarkView) addFreeView(new TradeMarkView(context), WRAP_CONTENT, WRAP_CONTENT);
		midTrade = (TradeMarkView) addFreeView(new TradeMarkView(context), WRAP_CONTENT, WRAP_CONTENT, leftTrade,
				new int[] { RIGHT_OF });
		rightTrade = (TradeMarkView) addFreeView(new TradeMarkView(context), WRAP_CONTENT, WRAP_CONTENT, midTrade,
				new int[] { RIGHT_OF });
	}

	/**
	 * One logo with a half gap on each side. Neighbouring half gaps make the 12 gap between logos;
	 * hiding the outer ones keeps the grid flush with the list: 192 + 6 | 6 + 192 + 6 | 6 + 192 =
	 * 600. The gaps are transparent; a hidden one lets the logo move to that edge.
	 */
	public static class TradeMarkView extends FreeLayout {

		public ImageView markIcon;
		public View leftView;
		public View righeView;
		public View topView;
		public View bottomView;

		public TradeMarkView(Context context) {
			super(context);

			topView = addFreeView(new View(context), 192, 6);
			leftView = addFreeView(new View(context), 6, 192, topView, new int[] { BELOW });

			markIcon = (ImageView) addFreeView(new ImageView(context), 192, 192, leftView, new int[] { RIGHT_OF },
					topView, new int[] { BELOW });
			markIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			markIcon.setBackgroundColor(Color.WHITE);

			righeView = addFreeView(new View(context), 6, 192, markIcon, new int[] { RIGHT_OF, ALIGN_TOP });
			bottomView = addFreeView(new View(context), 192, 6, markIcon, new int[] { BELOW });
		}
	}
}
