package com.teltatro.sdk.utils.Scan.camera;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.teltatro.sdk.TeltatroCaptureActivity;
import com.teltatro.sdk.module.ConfValue;
import com.teltatro.sdk.utils.Scan.decoding.DecodeThread;
import com.teltatro.sdk.utils.Scan.view.ViewfinderResultPointCallback;

import java.util.Collection;

/**
 * This class handles the messaging between the capture activity and the
 * decode thread.
 */
public class ScanActivityHandler extends Handler {

    private final TeltatroCaptureActivity mActivity;
    private final DecodeThread mDecodeThread;
    private final CameraManager mCameraManager;

    public ScanActivityHandler(TeltatroCaptureActivity activity,
                               Collection<BarcodeFormat> decodeFormats,
                               CameraManager cameraManager) {
    	this.mActivity = activity;
        mDecodeThread = new DecodeThread(activity, decodeFormats,
                new ViewfinderResultPointCallback(activity.getViewfinderView())
                );
        // Started before any frame is requested, since preview frames are sent to its handler.
        mDecodeThread.start();

        // Start ourselves capturing previews and decoding.
        this.mCameraManager = cameraManager;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case ConfValue.CAPTURE_DECODE_SUCCESSED: // decode succeeded
            	this.mActivity.handleDecode((Result) message.obj);
                break;
        	case ConfValue.CAPTURE_DECODE_FAILED: // restart preview and decoding
            	restartPreviewAndDecode();
            	this.mActivity.resetScanView();
                break;
        	default:
                break;
        }
    }

    public void quitSynchronously() {
        // Stopped first so no new frames reach the decode thread while it shuts down.
        mCameraManager.stopPreview();
        // Ask the decode thread to quit
        Message quit = Message.obtain(mDecodeThread.getHandler(), ConfValue.CAPTURE_QUIT);
        quit.sendToTarget();
        try {
            // Wait at most half a second
            mDecodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(ConfValue.CAPTURE_DECODE_SUCCESSED);
        removeMessages(ConfValue.CAPTURE_DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        // Hand the next preview frame to the decode thread
        mCameraManager.requestPreviewFrame(mDecodeThread.getHandler(), ConfValue.CAPTURE_DECODE);
        mActivity.drawViewfinder();
    }

}
