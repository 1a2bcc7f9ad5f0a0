package com.teltatro.qbonsdk.view;

import android.content.Context;
import android.widget.EditText;

public class FreeEditText extends EditText {
	private Context mContext;
	private float sdtDensity = 1.5f;
	private int picSize = 640;

	public FreeEditText(Context context) {
		super(context);
		mContext = context;
		setPadding(0, 0, 0, 0);
	}

	/**
	 * set student picture size
	 * 
	 * @param _picSize
	 */
	public void setPicSize(int _picSize) {
		this.picSize = _picSize;
	}

	/**
	 * set text size by sp, scaled to the student picture size
	 * 
	 * @param spValue
	 *            sp
	 */
	public void setTextSizeFitSp(float spValue) {
		int monitorWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int monitorHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		// Uses the shorter screen side, so rotating the screen does not change the text size.
		if (monitorWidth > monitorHeight)
			monitorWidth = monitorHeight;
		// Example: 1.5 × 20 sp × 1080 / 640 = 50.625 px. With scaledDensity 3, px2sp gives 50.625
		// / 3 / 1.3 ≈ 12.98 sp.
		float pxValue = sdtDensity * spValue * monitorWidth / picSize;
		float sp = px2sp(pxValue);
		super.setTextSize(sp);
	}

	/**
	 * set text size by pixel
	 * 
	 * @param pxValue
	 *            pixel
	 */
	public void setTextSizeFitPx(float pxValue) {
		// The result is one sp smaller than px2sp gives.
		float sp = px2sp(pxValue) - 1;
		super.setTextSize(sp);
	}

	private float px2sp(float pxValue) {
		float density = mContext.getResources().getDisplayMetrics().scaledDensity;
		return (pxValue / density / 1.3f);
	}
}
