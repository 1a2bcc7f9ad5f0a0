/*
 * Sets up a ProgressDialog as a cancelable indeterminate spinner with an optional title and a
 * message.
 */
package com.belnevio.android.teltatro.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

public class SplashWindow extends ProgressDialog {
	private View view = null;
	/**
	 * Runs the stored click listener on its own thread and prints anything it throws. It then
	 * dismisses the dialog in finally, whether or not the listener completed.
	 */
	private class actionThread extends Thread {
		private View.OnClickListener action = null;
		@Override
		public void run() {
			try {
				action.onClick(view);
			} catch (Throwable ex) {
				ex.printStackTrace();
			} finally {
				dismiss();
			}
		}
	}

	private actionThread actionthread = null;

	public SplashWindow(Context context) {
		super(context);
	}

	public SplashWindow(Context context, final String title, final String message) {
		super(context);
		if (title != null) {
			setTitle(title);
		}
		setMessage(message);
		setIndeterminate(true);
		setCancelable(true);
	}

	@Override
	public void show() {
		super.show();
	}
}
