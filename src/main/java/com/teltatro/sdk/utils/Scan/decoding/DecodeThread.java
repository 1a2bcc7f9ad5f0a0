package com.teltatro.sdk.utils.Scan.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.teltatro.sdk.TeltatroCaptureActivity;
import com.teltatro.sdk.module.ConfValue;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images. Its handler takes a preview
 * frame (CAPTURE_DECODE: obj the bytes, arg1 and arg2 width and height) and answers the
 * activity's handler with CAPTURE_DECODE_SUCCESSED (obj the Result) or CAPTURE_DECODE_FAILED.
 * CAPTURE_QUIT ends the thread.
 */
public final class DecodeThread extends Thread {

	private final TeltatroCaptureActivity mActivity;
	private final Map<DecodeHintType, Object> mHints;
	private final CountDownLatch mHandlerInitLatch = new CountDownLatch(1);
	private Handler mHandler;

	/**
	 * @param decodeFormats the formats to look for; null or empty looks for every format
	 * @param resultPointCallback told of each point found on the way to a result
	 */
	public DecodeThread(TeltatroCaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
			ResultPointCallback resultPointCallback) {
		mActivity = activity;
		mHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			mHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		mHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
	}

	/**
	 * Waits until the thread has started its handler.
	 */
	public Handler getHandler() {
		try {
			mHandlerInitLatch.await();
		} catch (InterruptedException ie) {
			// Interrupted while waiting: the handler may still be null.
			Thread.currentThread().interrupt();
		}
		return mHandler;
	}

	@Override
	public void run() {
		Looper.prepare();
		mHandler = new DecodeHandler();
		mHandlerInitLatch.countDown();
		Looper.loop();
	}

	private final class DecodeHandler extends Handler {

		private final MultiFormatReader mReader = new MultiFormatReader();
		private boolean mRunning = true;

		DecodeHandler() {
			mReader.setHints(mHints);
		}

		@Override
		public void handleMessage(Message message) {
			if (!mRunning) {
				return;
			}
			switch (message.what) {
				case ConfValue.CAPTURE_DECODE:
					decode((byte[]) message.obj, message.arg1, message.arg2);
					break;
				case ConfValue.CAPTURE_QUIT:
					mRunning = false;
					Looper.myLooper().quit();
					break;
				default:
					break;
			}
		}

		/**
		 * Decodes the part of the frame inside the viewfinder rectangle.
		 */
		private void decode(byte[] data, int width, int height) {
			Result rawResult = null;
			PlanarYUVLuminanceSource source = mActivity.getCameraManager().buildLuminanceSource(data, width,
					height);
			if (source != null) {
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
				try {
					rawResult = mReader.decodeWithState(bitmap);
				} catch (ReaderException re) {
					// no code in this frame
				} finally {
					mReader.reset();
				}
			}
			Handler handler = mActivity.getHandler();
			if (handler != null) {
				if (rawResult != null) {
					Message.obtain(handler, ConfValue.CAPTURE_DECODE_SUCCESSED, rawResult).sendToTarget();
				} else {
					Message.obtain(handler, ConfValue.CAPTURE_DECODE_FAILED).sendToTarget();
				}
			}
		}
	}
}
