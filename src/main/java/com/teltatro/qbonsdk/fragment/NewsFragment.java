/*
 * Shows the news page in a WebView. setLayout builds a NewsLayout with its title and menu, and
 * init and onPageVisible set INDEX_NEWS on the shared model. A fixed URL is loaded in onCreate and
 * again each time the page becomes visible. The WebViewClient set in setListener keeps navigation
 * inside the view except for store links, which go to an ACTION_VIEW intent. It also shows the
 * progress bar when a page starts and dismisses it when the page finishes or fails.
 */
package com.teltatro.qbonsdk.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.util.ViewUtil;
import com.teltatro.qbonsdk.view.layout.NewsLayout;

public class NewsFragment extends BaseFragment {

	private static final String KEY_MARKET_SEARCH = "market://search?";
	private static final String KEY_MARKET_DETAIL = "play.google.com/store/apps/details?";
	private NewsLayout newLayout;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Needs newLayout to have been built by setLayout before onCreate runs.
		newLayout.webView.loadUrl("http://log.vendor.example/TrackDirect.php?Val=3134315f33363537cea34869696972547261636b");
	}
	
	@Override
	public ViewGroup getLayout() {	
		return newLayout;
	}

	@Override
	protected void setLayout() {
		newLayout = new NewsLayout(getActivity());
		newLayout.titleText.setText(context.getString(R.string.qbon_my_news));
		ViewUtil.setMenuLayout(this, newLayout.menuLayout);
		newLayout.menuHeightLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void setListener() {
		
		newLayout.closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentState.onFragmentAllClose();
			}
		});
		
		newLayout.webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
		        showProgressBar();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 	if(url.toLowerCase().contains(KEY_MARKET_SEARCH) || url.toLowerCase().contains(KEY_MARKET_DETAIL)){						
					try {
						Intent ie = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(ie);	
					} catch (Exception e) {						
						e.printStackTrace();
					}
				}else{
					view.loadUrl(url);
				}
				// Returning true in both branches stops the WebView from loading the URL by
				// itself; the else branch loads it explicitly instead.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgressBar();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A failed load dismisses the progress bar as well.
				dismissProgressBar();
			}
		});
	}

	@Override
	protected void init() {	
		model.setCurrentMenu(INDEX_NEWS);
	}



	@Override
	protected void onPageVisible() {
		model.setCurrentMenu(INDEX_NEWS);
		// The same URL is requested again each time the page becomes visible, not just once.
		newLayout.webView.loadUrl("http://log.vendor.example/TrackDirect.php?Val=3134315f33363537cea34869696972547261636b");
	}
	
	@Override
	protected void onPageInVisible() {
	}

}
