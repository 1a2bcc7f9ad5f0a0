/*
 * A full-size ViewPager with previous and next arrow containers over its left and right edges,
 * both hidden at construction. The fields are public so callers can set the adapter and show the
 * arrows. The pager's touch listener asks its ancestors not to intercept down, move and up events,
 * so an enclosing scrolling view does not take horizontal swipes. It returns false so the pager
 * still pages.
 */
package com.teltatro.qbonsdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.view.layout.CustomFreeLayout;

public class BannerView extends CustomFreeLayout {

	public ViewPager bannerPager;
	public CustomFreeLayout leftLayout;
	public CustomFreeLayout rightLayout;

	@SuppressLint("ClickableViewAccessibility")
	public BannerView(Context context) {
		super(context, 0);
		bannerPager = (ViewPager) addFreeView(new ViewPager(context), LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Each arrow sits in a 74x84 container holding a 64x74 image, giving a slightly larger tap
		// area than the image itself.
		leftLayout = (CustomFreeLayout) addFreeView(new CustomFreeLayout(context, 0), 74, 84, new int[] { CENTER_VERTICAL });
		
		leftLayout.setVisibility(View.GONE);
		leftLayout.addFreeView(new CustomImage(context, R.drawable.qbon_btn_ad_prev), 64, 74,
				new int[] { CENTER_VERTICAL });
		rightLayout = (CustomFreeLayout) addFreeView(new CustomFreeLayout(context, 0), 74, 84, new int[] { CENTER_VERTICAL, ALIGN_PARENT_RIGHT });
		rightLayout.setVisibility(View.GONE);
		rightLayout.addFreeView(new CustomImage(context, R.drawable.qbon_btn_ad_next), 64, 74,
				new int[] { CENTER_VERTICAL, ALIGN_PARENT_RIGHT });
		bannerPager.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				PointF downP = new PointF();
				PointF curP = new PointF();

				int act = event.getAction();
				if(act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_MOVE || act == MotionEvent.ACTION_UP){
					((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
					if(downP.x == curP.x && downP.y == curP.y) {
						
					}
				}
				return false;
			}
			
		});
	}
}
