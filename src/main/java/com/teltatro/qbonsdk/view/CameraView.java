package com.teltatro.qbonsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.teltatro.qbonsdk.debug.Hlog;

import java.io.IOException;

/**
 * Preview of the back camera. tackPicture takes a photo and sends it, upright, as a Bitmap in
 * Message.obj to the handler given to addHandler. On a device without a usable back camera the view
 * stays blank and tackPicture does nothing.
 */
@SuppressWarnings("deprecation")
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	/** Longest side of the photo handed on; a full-size sensor image would not fit in the heap. */
	private static final int MAX_PICTURE_SIDE = 1280;

	private Camera camera;
	private int cameraId = -1;
	/** Clockwise degrees that turn the camera's image upright on the current display. */
	private int rotation;
	private boolean isPreviewing = false;
	private boolean isTaking = false;
	private Handler handler;

	public CameraView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	/** The handler that receives each photo taken. */
	public void addHandler(Handler handler) {
		this.handler = handler;
	}

	/** Takes one photo; ignored while a photo is being taken or when there is no preview. */
	public void tackPicture() {
		if (camera == null || !isPreviewing || isTaking) {
			return;
		}
		isTaking = true;
		camera.takePicture(null, null, new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera c) {
				// The preview stops when a picture is taken.
				isPreviewing = false;
				isTaking = false;
				Bitmap bitmap = decodePicture(data);
				if (bitmap != null && handler != null) {
					Message message = handler.obtainMessage();
					message.obj = bitmap;
					handler.sendMessage(message);
				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Hlog.w("CameraView preview display failed: " + e);
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null) {
			return;
		}
		if (isPreviewing) {
			camera.stopPreview();
		}
		camera.setDisplayOrientation(rotation);
		camera.startPreview();
		isPreviewing = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void openCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				break;
			}
		}
		if (cameraId < 0) {
			return;
		}
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			// In use by another app, or the permission is missing: no preview.
			Hlog.w("CameraView camera not available: " + e);
			camera = null;
			return;
		}
		Camera.getCameraInfo(cameraId, info);
		rotation = (info.orientation - getDisplayDegrees() + 360) % 360;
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
			if (isPreviewing) {
				camera.stopPreview();
			}
			camera.release();
			camera = null;
		}
		isPreviewing = false;
		isTaking = false;
	}

	/**
	 * Decodes the JPEG at a power-of-two scale that keeps the longest side at most
	 * MAX_PICTURE_SIDE, then turns it upright. Example: 4000 x 3000 is read at 1/4, 1000 x 750.
	 */
	private Bitmap decodePicture(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (side / sampleSize > MAX_PICTURE_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null || rotation == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
