package com.teltatro.sdk.utils.Scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.teltatro.sdk.utils.Scan.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It darkens the screen outside the framing
 * rectangle, draws a blinking laser line across it and marks the points the decoder finds.
 */
public final class ViewfinderView extends View {

	private static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};
	private static final long ANIMATION_DELAY = 80L;
	private static final int MAX_RESULT_POINTS = 20;
	private static final int POINT_SIZE = 6;

	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xFFFFFFFF;
	private static final int LASER_COLOR = 0xFFCC0000;
	private static final int RESULT_POINT_COLOR = 0xC0FFBD21;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraManager mCameraManager;
	private int mScannerAlpha;
	/** Points found during the current decode attempt; the decode thread adds to it. */
	private List<ResultPoint> mPossibleResultPoints = new ArrayList<ResultPoint>(5);
	/** Points of the previous attempt, drawn faded. */
	private List<ResultPoint> mLastPossibleResultPoints = new ArrayList<ResultPoint>();

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.mCameraManager = cameraManager;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (mCameraManager == null) {
			return; // not ready yet, early draw before done configuring
		}
		Rect frame = mCameraManager.getFramingRect();
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, mPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
		canvas.drawRect(0, frame.bottom, width, height, mPaint);

		// The frame border, two pixels wide
		mPaint.setColor(FRAME_COLOR);
		canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, mPaint);
		canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, mPaint);
		canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, mPaint);
		canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, mPaint);

		// Draw a red "laser scanner" line through the middle to show decoding is active
		mPaint.setColor(LASER_COLOR);
		mPaint.setAlpha(SCANNER_ALPHA[mScannerAlpha]);
		mScannerAlpha = (mScannerAlpha + 1) % SCANNER_ALPHA.length;
		int middle = frame.height() / 2 + frame.top;
		canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, mPaint);

		Rect previewFrame = mCameraManager.getFramingRectInPreview();
		if (previewFrame != null) {
			float scaleX = frame.width() / (float) previewFrame.width();
			float scaleY = frame.height() / (float) previewFrame.height();
			synchronized (this) {
				mPaint.setColor(RESULT_POINT_COLOR);
				mPaint.setAlpha(0xA0);
				for (ResultPoint point : mPossibleResultPoints) {
					canvas.drawCircle(frame.left + (int) (point.getX() * scaleX),
							frame.top + (int) (point.getY() * scaleY), POINT_SIZE, mPaint);
				}
				mPaint.setAlpha(0x50);
				for (ResultPoint point : mLastPossibleResultPoints) {
					canvas.drawCircle(frame.left + (int) (point.getX() * scaleX),
							frame.top + (int) (point.getY() * scaleY), POINT_SIZE / 2, mPaint);
				}
			}
		}

		// Request another update at the animation interval, but only repaint the laser line,
		// not the entire viewfinder mask.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left - POINT_SIZE, frame.top - POINT_SIZE,
				frame.right + POINT_SIZE, frame.bottom + POINT_SIZE);
	}

	/**
	 * Redraws the viewfinder.
	 */
	public void drawViewfinder() {
		invalidate();
	}

	/**
	 * Starts a new decode attempt: the points found so far become the previous attempt's points.
	 */
	public synchronized void resetScanView() {
		mLastPossibleResultPoints = mPossibleResultPoints;
		mPossibleResultPoints = new ArrayList<ResultPoint>(5);
	}

	/**
	 * Marks a point found by the decoder, in preview frame coordinates inside the framing
	 * rectangle. Only the latest MAX_RESULT_POINTS of an attempt are kept.
	 */
	public synchronized void addPossibleResultPoint(ResultPoint point) {
		mPossibleResultPoints.add(point);
		if (mPossibleResultPoints.size() > MAX_RESULT_POINTS) {
			mPossibleResultPoints.remove(0);
		}
	}

}
