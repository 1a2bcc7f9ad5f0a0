package com.teltatro.qbonsdk.util;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A Toast shown for a chosen number of milliseconds instead of the two fixed lengths. Each show()
 * puts up a new Toast with the same text and place and restarts the time; hide() takes it down at
 * once.
 */
public class CustomToast {

	private Context context;
	private String text;
	private int duration;
	private Integer yOffset;
	private Toast toast;
	private Handler handler = new Handler();

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private CustomToast(Context context, String text, int duration) {
		this.context = context;
		this.text = text;
		this.duration = duration;
	}

	/**
	 * @param duration time on screen in milliseconds, up to the long toast length
	 */
	public static CustomToast makeText(Context context, String text, int duration) {
		return new CustomToast(context, text, duration);
	}

	/**
	 * Places the toast at the bottom centre, offset pixels above the bottom edge.
	 */
	public void setYOffset(int offset) {
		this.yOffset = offset;
	}

	public void show() {
		hide();
		toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		if (yOffset != null) {
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
		}
		toast.show();
		handler.postDelayed(hideRunnable, duration);
	}

	public void hide() {
		handler.removeCallbacks(hideRunnable);
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
