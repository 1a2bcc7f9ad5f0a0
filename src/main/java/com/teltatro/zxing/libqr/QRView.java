package com.teltatro.zxing.libqr;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

/**
 * Back camera preview that reads QR codes. Frames are taken one at a time and decoded on a worker
 * thread; the first code read goes to the IHandler on the main thread and scanning stops. On a
 * device without a usable back camera the view stays blank and reports nothing.
 */
@SuppressWarnings("deprecation")
public class QRView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "QRView";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final QRCodeReader reader = new QRCodeReader();
	private IHandler iHandler;
	private Camera camera;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private boolean isPreviewing = false;
	private boolean isFound = false;

	public QRView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setIHandler(IHandler iHandler) {
		this.iHandler = iHandler;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		camera = openBackCamera();
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.w(TAG, "preview display failed", e);
			releaseCamera();
			return;
		}
		decodeThread = new HandlerThread("QRView-decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null) {
			return;
		}
		if (isPreviewing) {
			camera.stopPreview();
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		camera.startPreview();
		isPreviewing = true;
		requestFrame();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	/** Runs on the main thread; hands the frame to the worker. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera c) {
		if (camera == null || data == null) {
			return;
		}
		final Camera.Size size = c.getParameters().getPreviewSize();
		decodeHandler.post(new Runnable() {

			@Override
			public void run() {
				decode(data, size.width, size.height);
			}
		});
	}

	/** Asks for the next preview frame, unless a code was found or the camera is gone. */
	private void requestFrame() {
		if (camera != null && isPreviewing && !isFound) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	/** Runs on the worker. Preview frames are NV21, whose first width × height bytes are luminance. */
	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
				false);
		Result result = null;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// No code in this frame.
		} finally {
			reader.reset();
		}

		if (result == null) {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					requestFrame();
				}
			});
			return;
		}

		final Result found = result;
		final Bitmap barphic = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
				source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				// Dropped if the view closed its camera while this frame was being read.
				if (camera == null || isFound) {
					return;
				}
				isFound = true;
				if (iHandler != null) {
					iHandler.receiveResult(found, barphic);
				}
			}
		});
	}

	private Camera openBackCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing != Camera.CameraInfo.CAMERA_FACING_BACK) {
				continue;
			}
			try {
				Camera opened = Camera.open(i);
				opened.setDisplayOrientation((info.orientation - getDisplayDegrees() + 360) % 360);
				return opened;
			} catch (RuntimeException e) {
				// In use by another app, or the permission is missing.
				Log.w(TAG, "camera not available", e);
				return null;
			}
		}
		return null;
	}

	private int getDisplayDegrees() {
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		switch (windowManager.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			if (isPreviewing) {
				camera.stopPreview();
			}
			camera.release();
			camera = null;
		}
		isPreviewing = false;
		if (decodeThread != null) {
			decodeThread.quit();
			decodeThread = null;
			decodeHandler = null;
		}
	}
}
