package com.teltatro.zxing.libqr;

import android.graphics.Bitmap;

import com.google.zxing.Result;

/**
 * Receives the QR code QRView decoded, on the main thread.
 */
public interface IHandler {

	/**
	 * @param result  the decoded code; getText() holds its content
	 * @param barphic grey half-size picture of the camera frame the code was read from
	 */
	void receiveResult(Result result, Bitmap barphic);
}
