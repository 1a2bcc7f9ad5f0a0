/*
 * Screen that hides BaseLayout's back control and title text, puts a close button at the left of
 * the title bar and a logo centred in it, and fills the content area with a WebView. The WebView
 * has JavaScript enabled and is set to fit wide pages.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.util.ViewCaculate;

public class QbonInVaildLayout extends BaseLayout {

	public WebView webView;
	public FreeLayout menuLayout;
	public CloseLayout closeLayout;


	public QbonInVaildLayout(Context context) {
		super(context);
		
		backLayout.setVisibility(ViewGroup.GONE);
		
		closeLayout = (CloseLayout) titleLayout.addFreeView(new CloseLayout(context), 65, 65, new int[] { CENTER_VERTICAL });
		this.setMargin(closeLayout, ViewCaculate.getPadding(24), 0, 0, 0);
		
		ImageView titleImage = (ImageView) titleLayout.addFreeView(new ImageView(context), 164, 50, new int[] { CENTER_IN_PARENT });
		
		titleImage.setBackgroundResource(R.drawable.qbon_img_logo);

		// Aliases BaseLayout's baseMenuLayout so callers can reach the menu through this class.
		this.menuLayout = baseMenuLayout;
		// title
		titleText.setVisibility(ViewGroup.GONE);


		this.webView = (WebView) this.contentLayout.addFreeView(new WebView(context), MATCH_PARENT, MATCH_PARENT);
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		// Together with the wide viewport setting, this makes pages that declare a wide viewport
		// load zoomed out to the screen width.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
	}

}
