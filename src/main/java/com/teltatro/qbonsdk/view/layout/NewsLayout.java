/*
 * Reuses the base screen to show an about page in a web view. It hides the back image, puts a
 * close button at the left of the title bar with a left margin of 24, sets the title text and
 * fills the content area with the web view.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.CustomWebview;

public class NewsLayout extends BaseLayout {
	
	public NewsLayout(Context context) {
		super(context);
		
		backImage.setVisibility(View.GONE);
		
		closeLayout = (CloseLayout)titleLayout.addFreeView(new CloseLayout(context), 65, 65,new int[]{RelativeLayout.CENTER_VERTICAL});
		setMargin(closeLayout, ViewCaculate.getPadding(24), 0, 0, 0);
		
		// Only an alias to the base layout's menu; no new menu view is created.
		menuLayout = baseMenuLayout;
		
		titleText.setText(context.getString(R.string.qbon_title_about_qbon));
		
		webView = (CustomWebview)contentLayout.addFreeView(new CustomWebview(context), MATCH_PARENT, MATCH_PARENT);
	}
	
	public FreeLayout menuLayout;
	public CustomWebview webView;
	public CloseLayout closeLayout;

}
