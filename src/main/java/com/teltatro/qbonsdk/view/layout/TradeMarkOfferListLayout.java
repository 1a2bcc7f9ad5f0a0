package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.view.View;

/**
 * Offer list of one trade mark. As a subclass it gets the list and empty view of
 * OfferFliterSearchLayout without the search bar, filter view or go-to-top button.
 */
public class TradeMarkOfferListLayout extends OfferFliterSearchLayout {

	public TradeMarkOfferListLayout(Context context) {
		super(context);
		// This page has no offer list to go back to, and nothing listens to the button.
		emptyView.noResultClickText.setVisibility(View.GONE);
	}
}
