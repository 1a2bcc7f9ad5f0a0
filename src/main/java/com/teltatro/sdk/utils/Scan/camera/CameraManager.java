package com.teltatro.sdk.utils.Scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * This object wraps the Camera service object and expects to be the only one talking to it. The
 * screen is taken to be in landscape, like the camera's preview frames. Without a usable back
 * camera it stays closed and every call does nothing.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	private static final String TAG = CameraManager.class.getSimpleName();

	private final Point mScreenResolution;
	private Point mCameraResolution;
	private Camera mCamera;
	private Rect mFramingRect;
	private Rect mFramingRectInPreview;
	private boolean mPreviewing;

	public CameraManager(Context context) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		mScreenResolution = new Point();
		display.getSize(mScreenResolution);
	}

	/**
	 * Opens the camera driver and shows its preview on the holder's surface. Leaves the manager
	 * closed when the device has no back camera or the camera cannot be had.
	 *
	 * @throws IOException when the surface cannot take the preview
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (mCamera == null) {
			Camera camera;
			try {
				camera = new DefaultOpenCameraInterface().open();
			} catch (RuntimeException e) {
				// In use by another app, or the camera permission was not granted.
				Log.w(TAG, "Camera cannot be opened", e);
				return;
			}
			if (camera == null) {
				return;
			}
			mCamera = camera;
			configure(camera);
		}
		mCamera.setPreviewDisplay(holder);
	}

	public synchronized boolean isOpen() {
		return mCamera != null;
	}

	/**
	 * Closes the camera driver if still in use.
	 */
	public synchronized void closeDriver() {
		if (mCamera != null) {
			stopPreview();
			mCamera.release();
			mCamera = null;
			mFramingRectInPreview = null;
		}
	}

	/**
	 * Asks the camera hardware to begin drawing preview frames to the screen.
	 */
	public synchronized void startPreview() {
		if (mCamera != null && !mPreviewing) {
			mCamera.startPreview();
			mPreviewing = true;
		}
	}

	/**
	 * Tells the camera to stop drawing preview frames. A frame asked for and not yet delivered is
	 * dropped.
	 */
	public synchronized void stopPreview() {
		if (mCamera != null && mPreviewing) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mPreviewing = false;
		}
	}

	/**
	 * A single preview frame will be returned to the handler supplied: message.what is message,
	 * arg1 and arg2 the frame's width and height, obj the frame's bytes (YUV NV21).
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int message) {
		if (mCamera != null && mPreviewing) {
			mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {

				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					handler.obtainMessage(message, mCameraResolution.x, mCameraResolution.y, data)
							.sendToTarget();
				}
			});
		}
	}

	/**
	 * The centred square, in screen coordinates, where the user should place the code; its side
	 * is three quarters of the screen's shorter side.
	 */
	public synchronized Rect getFramingRect() {
		if (mFramingRect == null) {
			int side = Math.min(mScreenResolution.x, mScreenResolution.y) * 3 / 4;
			int left = (mScreenResolution.x - side) / 2;
			int top = (mScreenResolution.y - side) / 2;
			mFramingRect = new Rect(left, top, left + side, top + side);
		}
		return mFramingRect;
	}

	/**
	 * Like getFramingRect but in preview frame coordinates; null while the camera is closed.
	 */
	public synchronized Rect getFramingRectInPreview() {
		if (mFramingRectInPreview == null && mCamera != null) {
			Rect rect = new Rect(getFramingRect());
			rect.left = rect.left * mCameraResolution.x / mScreenResolution.x;
			rect.right = rect.right * mCameraResolution.x / mScreenResolution.x;
			rect.top = rect.top * mCameraResolution.y / mScreenResolution.y;
			rect.bottom = rect.bottom * mCameraResolution.y / mScreenResolution.y;
			mFramingRectInPreview = rect;
		}
		return mFramingRectInPreview;
	}

	/**
	 * The part of a preview frame inside the framing rectangle, for decoding; null while the
	 * camera is closed.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		if (rect == null) {
			return null;
		}
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}

	/**
	 * Picks the preview size nearest the screen's and a continuous focus mode when there is one.
	 */
	private void configure(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size best = parameters.getPreviewSize();
		int bestDiff = Integer.MAX_VALUE;
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			int diff = Math.abs(size.width - mScreenResolution.x) + Math.abs(size.height - mScreenResolution.y);
			if (diff < bestDiff) {
				best = size;
				bestDiff = diff;
			}
		}
		parameters.setPreviewSize(best.width, best.height);
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null) {
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
		}
		camera.setParameters(parameters);
		mCameraResolution = new Point(best.width, best.height);
	}
}
