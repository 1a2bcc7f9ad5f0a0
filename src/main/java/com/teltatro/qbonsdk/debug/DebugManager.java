/*
 * Sets the debug switch from the app's debuggable flag and hands it to Hlog, and can lay a
 * translucent text view over a layout that hides itself about three seconds later. The constructor
 * must run first, since it sets the static context that addDevText checks.
 */
package com.teltatro.qbonsdk.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DebugManager {
	static TextView devText;
	private static boolean isDebuggable = true;
	private static Context mContext;

	public DebugManager(Context c) {
		this.mContext = c;
		// FLAG_DEBUGGABLE
		isDebuggable = ((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		Hlog.init(c, isDebuggable);
	}

	public boolean getDebugMode() {
		return isDebuggable;
	}

	public void addDevText(ViewGroup layout) {
		if (layout == null)
			System.out.println("layout is null");
		if (mContext == null)
			System.out.println("DebugManager not init");
		else if (isDebuggable) {
			devText = new TextView(mContext);
			devText.setTextSize(30);
			devText.setTextColor(Color.parseColor("#77000000"));
			layout.addView(devText);

			// Sleeps on a background thread, then posts to devHandler so the view change happens
			// on the handler's thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					devHandler.sendEmptyMessage(1);
				}
			}).start();
		}
	}

	/**
	 * Built with no Looper argument, so it binds to the thread that constructs the DebugManager;
	 * the message contents are ignored and whichever view devText holds last is hidden.
	 */
	private Handler devHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			devText.setVisibility(View.GONE);
		}
	};
}
