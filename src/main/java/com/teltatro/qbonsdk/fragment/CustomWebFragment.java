/*
 * In-app browser for a page passed in through fragment data. init reads the URL and an optional
 * title, and setLayout loads the URL into the WebView. After each page finishes loading, a
 * background thread requests that page's URL again and reports either an error text or a shortened
 * title to a UI-thread handler, which shows it in the title bar. The toolbar moves the WebView
 * back, forward and through reloads, and opens the starting URL in an outside app.
 */
package com.teltatro.qbonsdk.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.view.layout.CustomWebLayout;

import java.net.HttpURLConnection;
import java.net.URL;

public class CustomWebFragment extends BaseFragment {

	CustomWebLayout layout;
	String url = "";
	String title;
	@Override
	protected ViewGroup getLayout() {
		return layout;
	}

	@Override
	protected void init() {
		
		// A value of the wrong type makes the cast throw, and the exception is printed; a missing
		// key simply gives null.
		try {
			url = (String) getFragmantData().get(KEY_STOREINFO_WEBVIEW_URL);
			title = (String) getFragmantData().get(KEY_STOREINFO_WEBVIEW_TITLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setLayout() {
		
		layout = new CustomWebLayout(getActivity());
		//網頁內容位址
		layout.webView.loadUrl(url);
		layout.webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(final WebView view, final String url) {
				super.onPageFinished(view, url);
				final String pageTitle = view.getTitle();
				
				//確認網頁是否存在
				new Thread() {
					
					public void run() {
				        
						boolean isShowError = false;
						HttpURLConnection httpconn = null;
						try {
							URL connectUrl = new URL(url);
							httpconn = (HttpURLConnection)connectUrl.openConnection();
				            // Any status other than 200, and any exception while connecting, makes
				            // the title show the page-not-valid text.
				            if(httpconn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				            	isShowError = true;
				            } else {
				            	isShowError = false;
				            }
				            
						} catch (Exception e) {
							isShowError = true;
							e.printStackTrace();
						} finally {
							if(httpconn != null) {
								httpconn.disconnect();
							}
						}
				        
				        Message message = new Message();
				        if(isShowError) {
				        	//顯示頁面錯誤
				        	message.obj = view.getContext().getString(R.string.qbon_connect_page_not_vaild);
				        } else {
				        	//顯示頁面標題
				        	String showWebviewTitle = pageTitle;
				        	// The title falls back from the page's own title, to the title passed
				        	// in, to the finished page's URL.
				        	if(TextUtils.isEmpty(showWebviewTitle)) {
				        		
				        		if(!TextUtils.isEmpty(title)) {
				        			showWebviewTitle = title;
				        		} else {
				        			showWebviewTitle = url;
				        		}
				        	}
				        	
				        	int BUTTON_TITLE_LENGTH = 13;
				        	
				        	// Long titles are cut to 13 characters plus "...": "Store Information
				        	// Page" becomes "Store Informa...".
				        	if(showWebviewTitle.length() > BUTTON_TITLE_LENGTH) {
				        		showWebviewTitle = showWebviewTitle.substring(0, BUTTON_TITLE_LENGTH) + "...";
				        	}
				        	
				        	message.obj = showWebviewTitle;
				        }
				        
				        handler.sendMessage(message);
					}
				}.start();
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
	}
	
    private Handler handler = new Handler() {
    	
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// Runs on the thread that created this fragment, because background threads cannot
    		// update views.
    		layout.titleText.setText((String)msg.obj);
    	}
    };

	@Override
	protected void setListener() {
		
		layout.backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragmentState.onBack();
			}
		});
		
		layout.lastPageImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(layout.webView.canGoBack()) {
					layout.webView.goBack();
				}
			}
		});
		
		layout.nextPageImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(layout.webView.canGoForward()) {
					layout.webView.goForward();
				}
			}
		});
		
		layout.refreshImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layout.webView.reload();
			}
		});
		
		layout.openBrowserImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					// Opens the URL the screen started with, not the page the WebView is currently
					// on; any failure to open it is printed and ignored.
					Intent ie = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(ie);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onPageVisible() {
	}

	@Override
	protected void onPageInVisible() {
	}

}
