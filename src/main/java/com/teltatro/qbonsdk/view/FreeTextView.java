package com.teltatro.qbonsdk.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.TextView;

/**
 * TextView whose text size is given in the design unit of FreeLayout, by the same rule as
 * FreeEditText, so labels and edit fields of one size match.
 */
public class FreeTextView extends TextView {
	private float sdtDensity = 1.5f;
	private int picSize = 640;

	public FreeTextView(Context context) {
		super(context);
	}

	/**
	 * Sets the text size in design sp, scaled to the screen against the 640-wide design picture.
	 */
	public void setTextSizeFitSp(float spValue) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The shorter screen side, so rotating the screen does not change the text size.
		int monitorWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
		// Example: 1.5 × 20 sp × 1080 / 640 = 50.625 px, which with scaledDensity 3 gives
		// 50.625 / 3 / 1.3 ≈ 12.98 sp.
		float pxValue = sdtDensity * spValue * monitorWidth / picSize;
		super.setTextSize(pxValue / metrics.scaledDensity / 1.3f);
	}
}
