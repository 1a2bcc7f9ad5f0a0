package com.teltatro.sdk.utils.Scan.camera;

import android.hardware.Camera;

/**
 * Interface to abstract opening the camera from the framework.
 */
public interface OpenCameraInterface {

	/**
	 * The caller owns the returned Camera and must release it when done.
	 */
	Camera open();

}
