package com.teltatro.sdk.utils.Scan.camera;

import android.hardware.Camera;

/**
 * Opens the default camera through the framework API.
 */
final class DefaultOpenCameraInterface implements OpenCameraInterface {

	@Override
	public Camera open() {
		// Returns null when the device has no back-facing camera.
		return Camera.open();
	}

}
