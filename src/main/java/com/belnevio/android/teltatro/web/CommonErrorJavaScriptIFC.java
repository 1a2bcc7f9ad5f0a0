/*
 * Lets the bundled error page reload the URL that failed: refresh posts it to a handler, which
 * loads it into the WebView on the handler's thread.
 */
package com.belnevio.android.teltatro.web;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

public class CommonErrorJavaScriptIFC implements JavaScriptIFC{
	
	String url = null;
	WebView view = null;
	public CommonErrorJavaScriptIFC(WebView view,String url){
		this.view = view;
		this.url = url;
	}

	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A null URL is ignored.
				if(msg.obj != null){
					view.loadUrl(msg.obj.toString());
				}
				break;
			default:
				break;
			}
		}
		
	};
	public void refresh() {
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = url;
		mHandler.sendMessage(msg);
	}

}
