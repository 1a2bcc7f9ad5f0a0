/*
 * Builds an in-app browser screen on BaseLayout. It swaps the base title text for a wider one
 * anchored right of the back area. It puts a 115-high orange toolbar at the bottom of the content
 * area holding back, forward, refresh and open-in-browser icons. The web view fills the rest of
 * the content area above the toolbar. The icons and web view are public so outside code can wire
 * their actions.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.CustomImage;
import com.teltatro.qbonsdk.view.CustomWebview;
import com.teltatro.qbonsdk.view.FreeTextView;

public class CustomWebLayout extends BaseLayout {

	public CustomWebview webView;
	public CustomImage lastPageImage;
	public CustomImage nextPageImage;
	public CustomImage refreshImage;
	public CustomImage openBrowserImage;
	public FreeLayout bottomLayout;

	public CustomWebLayout(Context context) {
		super(context);

		// The base title view is removed before a new one is created and assigned to titleText.
		// Otherwise both would stay in the title bar.
		titleLayout.removeView(titleText);
		// MATCH_PARENT width to the right of backLayout, with 30-unit margins on both sides, lets
		// the title use the bar's remaining width. Unlike BaseLayout, the text color is fixed
		// white instead of the style set's title color.
		titleText = (FreeTextView) titleLayout.addFreeView(new FreeTextView(context), LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, new int[]{CENTER_IN_PARENT}, backLayout, new int[]{RIGHT_OF});
		setMargin(titleText, ViewCaculate.getPadding(30.0F), 0, ViewCaculate.getPadding(30.0F), 0);
		setFreeText(titleText, Gravity.CENTER, ViewCaculate.getTextSize(20), Color.WHITE, "");
		titleText.getPaint().setFakeBoldText(true);
		titleText.setSingleLine(true);
		titleText.setEllipsize(TextUtils.TruncateAt.END);

		bottomLayout = (FreeLayout) contentLayout.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, 115, new int[]{ALIGN_PARENT_BOTTOM});
		bottomLayout.setBackgroundColor(Color.parseColor(Const.COLOR_ORANGE_BASE));
		// The four icons are chained with RIGHT_OF, each placed after the previous one with its
		// own left margin. Moving or removing one shifts every icon after it.
		lastPageImage = (CustomImage) bottomLayout.addFreeView(new CustomImage(context, R.drawable.qbon_tab_back), 32, 55, new int[]{CENTER_VERTICAL});
		setMargin(lastPageImage, ViewCaculate.getPadding(86.0F), 0, 0, 0);
		nextPageImage = (CustomImage) bottomLayout.addFreeView(new CustomImage(context, R.drawable.qbon_tab_next), 32, 55, new int[]{CENTER_VERTICAL}, lastPageImage, new int[]{RIGHT_OF});
		setMargin(nextPageImage, ViewCaculate.getPadding(104.0F), 0, 0, 0);
		refreshImage = (CustomImage) bottomLayout.addFreeView(new CustomImage(context, R.drawable.qbon_tab_refresh), 48, 55, new int[]{CENTER_VERTICAL}, nextPageImage, new int[]{RIGHT_OF});
		setMargin(refreshImage, ViewCaculate.getPadding(104.0F), 0, 0, 0);
		openBrowserImage = (CustomImage) bottomLayout.addFreeView(new CustomImage(context, R.drawable.qbon_tab_browser), 52, 55, new int[]{CENTER_VERTICAL}, refreshImage, new int[]{RIGHT_OF});
		setMargin(openBrowserImage, ViewCaculate.getPadding(95.0F), 0, 0, 0);

        // The web view is added after bottomLayout because ABOVE needs bottomLayout to exist as
        // its anchor. This keeps the page from running under the toolbar.
        webView = (CustomWebview) contentLayout.addFreeView(new CustomWebview(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, bottomLayout,
                new int[]{ABOVE});

    }
}
