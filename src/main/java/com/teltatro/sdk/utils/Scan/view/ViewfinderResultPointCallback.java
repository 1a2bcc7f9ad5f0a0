package com.teltatro.sdk.utils.Scan.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Hands each point the decoder finds to the viewfinder, which marks it on screen.
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

	private final ViewfinderView mViewfinderView;

	public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
		this.mViewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		// Called on the decode thread.
		mViewfinderView.addPossibleResultPoint(point);
	}

}
