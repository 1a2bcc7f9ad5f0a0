/*
 * Titled screen whose content area is a single full-size CustomWebview, exposed as webView for
 * callers to load pages into.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.webkit.WebView;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.view.CustomWebview;

public class PrivateListLayout extends BaseLayout {

	public WebView webView;

	public FreeLayout menuLayout;

	public PrivateListLayout(Context context) {

		super(context);

		titleText.setText(context.getString(R.string.qbon_title_private_list));

		this.webView = (CustomWebview) contentLayout.addFreeView(new CustomWebview(context), MATCH_PARENT, MATCH_PARENT);
	}

}
