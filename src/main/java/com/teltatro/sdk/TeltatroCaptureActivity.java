package com.teltatro.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.teltatro.sdk.utils.Scan.camera.CameraManager;
import com.teltatro.sdk.utils.Scan.camera.ScanActivityHandler;
import com.teltatro.sdk.utils.Scan.view.ViewfinderView;
import com.teltatro.sdk.widget.TeltatroFridayCodeDialog;

import java.io.IOException;
import java.util.EnumSet;

/**
 * Scans the QR code of an SVC card with the back camera. On success it ends with RESULT_OK and the
 * code under "capture_code" (see TeltatroFridayCodeDialog.getCaptureCode); back ends it with
 * RESULT_CANCELED. Without a usable camera it shows the viewfinder and scans nothing.
 */
public class TeltatroCaptureActivity extends Activity implements SurfaceHolder.Callback {

	private static final String TAG = "TeltatroCapture";

	private CameraManager mCameraManager;
	private ScanActivityHandler mHandler;
	private ViewfinderView mViewfinderView;
	private boolean mHasSurface;
	/** The camera permission is asked for at most once per screen. */
	private boolean mPermissionAsked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Full screen, so the view's coordinates are the screen's that CameraManager works in.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.teltatro__capture_act);
		mViewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		mHasSurface = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Made here, not in onCreate, so the screen size is read for the current orientation.
		mCameraManager = new CameraManager(this);
		mViewfinderView.setCameraManager(mCameraManager);

		SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (mHasSurface) {
			// The activity was paused but not stopped, so the surface still exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the camera.
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (mHandler != null) {
			mHandler.quitSynchronously();
			mHandler = null;
		}
		mCameraManager.closeDriver();
		if (!mHasSurface) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mHasSurface) {
			mHasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	/**
	 * Opens the camera and starts decoding. Asks for the camera permission when it is missing; once
	 * granted, the next onResume opens the camera.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (mCameraManager.isOpen()) {
			return;
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			if (!mPermissionAsked) {
				mPermissionAsked = true;
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 0);
			}
			return;
		}
		try {
			mCameraManager.openDriver(surfaceHolder);
		} catch (IOException e) {
			Log.w(TAG, e);
			mCameraManager.closeDriver();
			return;
		}
		// No camera: nothing to scan with.
		if (mCameraManager.isOpen()) {
			mHandler = new ScanActivityHandler(this, EnumSet.of(BarcodeFormat.QR_CODE), mCameraManager);
		}
	}

	public ViewfinderView getViewfinderView() {
		return mViewfinderView;
	}

	/**
	 * The handler the decode thread answers; null while no scan runs.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	public CameraManager getCameraManager() {
		return mCameraManager;
	}

	/**
	 * A code was found: hand its text back to the caller and close.
	 */
	public void handleDecode(Result result) {
		setResult(RESULT_OK, TeltatroFridayCodeDialog.getRequestIntent(null, result.getText()));
		finish();
	}

	/**
	 * A frame held no code; the next one is being decoded.
	 */
	public void resetScanView() {
		mViewfinderView.resetScanView();
	}

	public void drawViewfinder() {
		mViewfinderView.drawViewfinder();
	}
}
