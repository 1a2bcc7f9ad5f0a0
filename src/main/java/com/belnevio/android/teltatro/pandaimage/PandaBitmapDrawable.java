/*
 * Placeholder drawable shown while a BitmapFetchTask runs; it holds the task only weakly, so a
 * view can find and cancel its task without keeping it alive.
 */
package com.belnevio.android.teltatro.pandaimage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * 扩展的背景显示
 * 
 * @see BitmapDrawable
 */
public class PandaBitmapDrawable extends BitmapDrawable {
	private WeakReference<BitmapFetchTask> mTaskRef;

	public PandaBitmapDrawable(Resources res, Bitmap loadingBitmap,
			BitmapFetchTask task) {
		super(res, loadingBitmap);
		mTaskRef = new WeakReference<BitmapFetchTask>(task);
	}

	public BitmapFetchTask getTask() {
		return mTaskRef.get();
	}

	public void clear() {
		mTaskRef.clear();
	}
}
