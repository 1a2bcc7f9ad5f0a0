/*
 * Turns the generic BaseLayout screen into the wallet list screen. The back image is hidden, a
 * close button is added to the title row, and the title is set. A 96-high strip holding the filter
 * bar goes at the top of contentLayout, with a ListView below it. An empty-state view fills the
 * same area when the list has no items. The header, content and title containers come from
 * BaseLayout and are only configured here.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.style.StyleSet;
import com.teltatro.qbonsdk.style.StyleSetCreator;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.ClickBackEmptyView;

public class WalletListLayout extends BaseLayout{

	public CloseLayout closeLayout;
	public CustomFreeLayout menuLayout;
	
	public CustomFreeLayout grayLayout;
	public WalletFilterLayout filterLayout;
	
	public ListView walletListView;
	
	public ClickBackEmptyView emptyView;
	
	public WalletListLayout(Context context) {
		super(context);
		final StyleSet styleSet = StyleSetCreator.createStyleSet();
		
		setBackgroundColor(styleSet.getBgColor());
		
		// menuLayout is only another reference to the inherited baseMenuLayout, so changes through
		// either field affect the same view.
		menuLayout = this.baseMenuLayout;
		backImage.setVisibility(View.GONE);
		menuHeightLayout.setVisibility(View.VISIBLE);
		// The 65x65 close button takes the place of the hidden back image and is pushed in from
		// the left by a margin of getPadding(24).
		closeLayout = (CloseLayout) 
				titleLayout.addFreeView(new CloseLayout(context), 65, 
						65, new int[]{FreeLayout.CENTER_VERTICAL});
		setMargin(closeLayout, ViewCaculate.getPadding(24), 0, 0, 0);
		titleText.setText(context.getString(R.string.qbon_my_wallet_list));
		
		grayLayout = (CustomFreeLayout) 
				contentLayout.addFreeView(new CustomFreeLayout(context, 0), ViewGroup.LayoutParams.MATCH_PARENT, 
						96, new int[]{FreeLayout.CENTER_HORIZONTAL});
		grayLayout.setBackgroundColor(styleSet.getTabBgColor());
		
		// The filter bar is 580 wide, exactly its two 290-wide segments, and is centered inside
		// the full-width gray strip.
		filterLayout = (WalletFilterLayout) 
				grayLayout.addFreeView(new WalletFilterLayout(context), 580, 
						ViewGroup.LayoutParams.MATCH_PARENT, new int[]{FreeLayout.CENTER_HORIZONTAL});
		
		// The list is anchored BELOW grayLayout, so the filter strip stays visible above it.
		// FILL_PARENT is the same constant as MATCH_PARENT.
		walletListView = (ListView) 
				contentLayout.addFreeView(new ListView(context), 640, 
						ViewGroup.LayoutParams.FILL_PARENT, new int[]{FreeLayout.CENTER_HORIZONTAL}, grayLayout, new int[]{FreeLayout.BELOW});
		
		walletListView.setScrollingCacheEnabled(false);
		walletListView.setBackgroundColor(styleSet.getBgColor());
		// A divider height of 0 makes rows sit directly against each other with no separator line.
		walletListView.setDividerHeight(0);
		
		emptyView = new ClickBackEmptyView(context);
		emptyView.text.setText(context.getString(R.string.qbon_wallet_no_result));
		emptyView.noResultClickText.setText(context.getString(R.string.qbon_wallet_click_back_to_offerlist));
		// setEmptyView makes the ListView hide itself and show emptyView whenever its adapter has
		// no items. The empty view still has to be attached to the hierarchy, which the next call
		// does.
		walletListView.setEmptyView(emptyView);
		// The empty view is also placed BELOW grayLayout, so the filter bar remains usable when
		// there are no results.
		contentLayout.addFreeView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 
				grayLayout, new int[]{FreeLayout.BELOW});
	}
	
}
