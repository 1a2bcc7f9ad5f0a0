/*
 * Map screen: a full-size Google MapView in contentLayout, overlaid by a translucent info bar at
 * the top. The bar starts hidden, and its centred infoText is styled here with empty text for
 * callers to fill.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.FreeTextView;

public class SearchMapLayout extends BaseLayout{
	public MapView mapView;
	public FreeLayout infoLayout;
	public FreeTextView infoText;
	public SearchMapLayout(Context context) {
		super(context);
		this.setFocusableInTouchMode(true);
		
		titleText.setText(context.getString(R.string.qbon_title_search_map));		
		GoogleMapOptions options = new GoogleMapOptions();
		
		// Created with default GoogleMapOptions. A MapView only works once the host forwards its
		// lifecycle calls (onCreate, onResume and the rest) to it.
		mapView = (MapView) contentLayout.addFreeView(new MapView(context, options), MATCH_PARENT, MATCH_PARENT);
		
		// Added after mapView so it draws above the map, 74 units high across the full width.
		infoLayout = (FreeLayout) contentLayout.addFreeView(new FreeLayout(context), MATCH_PARENT, 74,new int[]{ALIGN_PARENT_TOP,CENTER_HORIZONTAL});
		infoLayout.setBackgroundColor(Color.parseColor(Const.COLOR_TRANS_GREY));
		infoLayout.setVisibility(ViewGroup.GONE);
		
		infoText = (FreeTextView)infoLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_IN_PARENT});
		
		setFreeText(infoText, Gravity.CENTER, ViewCaculate.getTextSize(14), Color.WHITE, "");
	}

}
