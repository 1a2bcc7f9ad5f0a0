/*
 * Builds the offer-list screen on top of BaseLayout's title bar and content area. The title bar
 * gets a close button followed by a searchbar-styled box that only shows a hint text. The content
 * area gets a pull-to-refresh container wrapping a ListView, plus a sort/filter view. The list's
 * single header holds a banner, with an empty-state view below it. Every piece is a public field,
 * so the code that fills the list, wires listeners and toggles the empty state reaches them
 * directly.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.BannerView;
import com.teltatro.qbonsdk.view.CustomImage;
import com.teltatro.qbonsdk.view.EmptyView;
import com.teltatro.qbonsdk.view.FliterSortView;
import com.teltatro.qbonsdk.view.FreeTextView;

public class OfferListLayout extends BaseLayout{

	public ListView offerListView;
	public BannerView bannerView;
	public EmptyView emptyView;
	public SwipeRefreshLayout refreshLayout;
	
	public FliterSortView sortView;

	public CloseLayout closeLayout;
	/**
	 * Field initializers run after super(context) returns, so this picks up whatever BaseLayout
	 * has assigned to baseMenuLayout by then.
	 */
	public FreeLayout menuLayout = baseMenuLayout;		
	public FreeLayout searchLayout;
	
	public OfferListLayout(Context context) {
		super(context);		
		this.setFocusableInTouchMode(true);
		menuHeightLayout.setVisibility(ViewGroup.VISIBLE);
		
		backImage.setVisibility(ViewGroup.GONE);
		titleText.setVisibility(ViewGroup.GONE);
		
		// The close button is added first because searchLayout is positioned RIGHT_OF it.
		closeLayout = (CloseLayout) titleLayout.addFreeView(new CloseLayout(context), 65, 65, new int[] { CENTER_VERTICAL });
		this.setMargin(closeLayout, ViewCaculate.getPadding(24), 0, 0, 0);
		
		CustomImage titleImage = (CustomImage) titleLayout.addFreeView(new CustomImage(context, R.drawable.qbon_icon_logo), 114, 90);
		this.setMargin(titleImage, ViewCaculate.getPadding(30), 0, 0, 0);
		titleImage.setVisibility(ViewGroup.GONE);
		
		// searchLayout is a plain FreeLayout, not an input, so the bar only displays the hint text
		// added below.
		searchLayout = (FreeLayout) titleLayout.addFreeView(new FreeLayout(context), 516, 66, new int[] { CENTER_VERTICAL }, closeLayout, new int[] { RIGHT_OF });
		searchLayout.setBackgroundResource(R.drawable.qbon_bg_searchbar);
		this.setMargin(searchLayout, ViewCaculate.getPadding(6), 0, 0, 0);
		
		FreeTextView hintSearchText = (FreeTextView) searchLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[] { CENTER_VERTICAL });
		this.setMargin(hintSearchText, ViewCaculate.getPadding(60), 0, 0, 0);
		this.setFreeText(hintSearchText, Gravity.CENTER_VERTICAL, ViewCaculate.getTextSize(18), Color.parseColor(Const.COLOR_GREY_6), context.getString(R.string.qbon_search_hint_title));
		
		refreshLayout = (SwipeRefreshLayout) contentLayout.addFreeView(new SwipeRefreshLayout(context), MATCH_PARENT, MATCH_PARENT);
		// The top margin keeps the refresh container below a strip at the top of contentLayout;
		// sortView, added later at full size, covers the same area.
		this.setMargin(refreshLayout, 0, ViewCaculate.getPadding(96), 0, 0);
		refreshLayout.setBackgroundColor(Color.parseColor(Const.COLOR_ORANGE_BASE));
		
		
		offerListView = new ListView(context);		
		// SwipeRefreshLayout works with one direct child as its scroll target, so the ListView is
		// added straight into it.
		refreshLayout.addView(offerListView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		offerListView.setScrollingCacheEnabled(false);
		// With state saving off, the list does not restore its own scroll position when the view
		// is recreated.
		offerListView.setSaveEnabled(false);
		offerListView.setBackgroundColor(Color.parseColor(Const.COLOR_ORANGE_BASE));
		offerListView.setDividerHeight(0);		
		
		FreeLayout headerLayout = new FreeLayout(context);
		bannerView =(BannerView)headerLayout.addFreeView(new BannerView(context), 640,240);
		// ListView header views need AbsListView.LayoutParams; the WRAP_CONTENT height lets the
		// header grow when emptyView is shown under the banner.
		headerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		offerListView.addHeaderView(headerLayout);
		
		// emptyView lives inside the header, not as the ListView's empty view, so it appears under
		// the banner above any items and starts hidden.
		emptyView = (EmptyView)headerLayout.addFreeView(new EmptyView(context), MATCH_PARENT, MATCH_PARENT,bannerView,new int[]{BELOW});
		emptyView.setVisibility(ViewGroup.GONE);
		sortView = (FliterSortView)contentLayout.addFreeView(new FliterSortView(context), MATCH_PARENT, MATCH_PARENT);
		sortView.rightSearchText.setText(context.getString(R.string.qbon_category_hot));
	}
}
