/*
 * Photo capture screen that hands its result to the previous screen. A tap on the camera view asks
 * it to take a picture, and the view posts the Bitmap to a handler that shows the progress dialog
 * and starts a worker thread. The worker converts the bitmap to bytes and posts them to a second
 * handler. That handler stores the bytes under KEY_CAREMA_PHOTO_DATA in a new map on the previous
 * controller, recycles the bitmap and goes back. The back control stores null under the same key,
 * so the previous screen can tell that no photo was taken.
 */
package com.teltatro.qbonsdk.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.util.ImageUtil;
import com.teltatro.qbonsdk.view.layout.CameraLayout;

import java.util.HashMap;

public class CameraFragment extends BaseFragment {
	
	private CameraLayout layout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		setLayout();
		setListener();
		
        Toast.makeText(context, context.getString(R.string.qbon_share_facebook_photo_mission_hint_text), Toast.LENGTH_LONG).show();
	}

	@Override
	public ViewGroup getLayout() {
		return layout;
	}

	@Override
	protected void setLayout() {
		
		layout = new CameraLayout(context);
		layout.cameraView.addHandler(new Handler() {
            /** 接收消息 */
            
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The dialog stays up until the second handler receives the converted bytes.
                showProgressBar();
                
                try {
                	transImage((Bitmap) msg.obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
	}

	/**
	 * Shared by the UI thread, which sets it, the worker, which reads it, and the result handler,
	 * which recycles and clears it.
	 */
	Bitmap mBitmap;
    private void transImage(Bitmap bitmap) {
        
        mBitmap = bitmap;
        
        new Thread() {

            public void run() {
                
                byte[] resultByte = ImageUtil.bitmap2Bytes(mBitmap);
                
                Message message = new Message();
                message.obj = resultByte;
                // Posting to handler moves the result back to the thread that created this
                // fragment, where views and dialogs may be touched.
                handler.sendMessage(message);
            }
        }.start();
    }
    
    /**
     * A Handler built with no arguments uses the looper of the thread that creates the fragment,
     * which makes handleMessage run there.
     */
    private Handler handler = new Handler() {
    	/** 接收消息 */
    	
    	@Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dismissProgressBar();
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put(KEY_CAREMA_PHOTO_DATA, msg.obj);
                // Replaces the previous controller's whole data map, so only the photo key remains
                // in it afterwards.
                getLastController().setFragmentData(map);
                
                if(mBitmap != null) {
                    // The bitmap is recycled only after its bytes exist, because the worker reads
                    // mBitmap until bitmap2Bytes returns.
                    mBitmap.recycle();
                    mBitmap = null;
                }

                
                fragmentState.onBack();
            }
    };

	@Override
	protected void setListener() {
		layout.cameraView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layout.cameraView.tackPicture();
			}
		});
		
		layout.backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				// An explicit null entry lets the previous screen tell "came back without a photo"
				// apart from "never opened the camera".
				map.put(KEY_CAREMA_PHOTO_DATA, null);
				getLastController().setFragmentData(map);
				
				fragmentState.onBack();
			}
		});
	}
	
	@Override
	protected void init() {
	}

	@Override
	protected void onPageVisible() {
	}

	@Override
	protected void onPageInVisible() {
	}

}
