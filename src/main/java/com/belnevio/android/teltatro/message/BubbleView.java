/*
 * Shows a message as a bubble window at the bottom of the screen, drawn over other apps through
 * WindowManager. It is removed after ten seconds or when its button is tapped. The bubble is one
 * shared layout held in static fields, so every BubbleView created by show fills and positions
 * that same view, and isShow tells addView whether to add it or only update its layout. sOwner
 * marks the newest instance.
 */
package com.belnevio.android.teltatro.message;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.android.teltatro.common.CommonSkipPageBO;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.ui.ScreenUtil;
import com.teltatro.sdk.R;

/***
 * 泡泡view
 *
 */
public class BubbleView extends View {

	private Context mContext;
	/**
	 * Static, so it tracks whether the shared layout is attached, across all instances.
	 */
	public static boolean isShow = false;
	
	/** 主VIEW */
	public static View mLayout;
	public Handler mHandler; 
	/** The BubbleView whose timer currently owns the shared bubble. */
	private static BubbleView sOwner;
	
	public BubbleView(Context context) {
		super(context);
		mContext = context;
	}
	
	private void updateView(final MessageBean bean) {
		if (bean==null)
			return;
		// The layout is inflated only when none exists, so a second message while the bubble is
		// visible reuses the same view and just replaces its texts and button action.
		if (mLayout==null)
			mLayout = View.inflate(mContext, 2130903105, null);
		ImageView icon =(ImageView) mLayout.findViewById(R.id.icon); 
		TextView title =(TextView) mLayout.findViewById(R.id.title); 
		TextView content =(TextView) mLayout.findViewById(2131230796); 
		Button show  =(Button) mLayout.findViewById(2131230974); 
		// The listener captures this bean: a tap opens its detailUrl, marks the message through
		// MessageBusiness.updateNum with its mId, then removes the bubble at once.
		show.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonSkipPageBO bo = new CommonSkipPageBO(mContext);
				bo.startSkipByAct(bean.detailUrl, -1);
				MessageBusiness.getInstance().updateNum(mContext,bean.mId);
				removeView();
				
			}
		});
		
		title.setText(bean.title);
		content.setText(bean.summary);
		
		
	    
		addView();
	}
	
	private void addView() {
		 WindowManager windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		 WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		 // TYPE_SYSTEM_ALERT places the window above other apps, which Android allows only with
		 // the overlay permission; FLAG_NOT_FOCUSABLE leaves key input with the window behind.
		 params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		 params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;		 
		 params.width = WindowManager.LayoutParams.MATCH_PARENT;
	     params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	     params.gravity = Gravity.BOTTOM;
	      
	     /*
	  	 * 离底部高度
	  	 */
	  	
	     params.y =  offsetY();
	    
	  	 LogUtil.d("BubbleView", "param,y="+params.y);
	     params.windowAnimations = android.R.style.Animation_InputMethod;
	     // updateViewLayout works only on a view that is already added, so isShow decides between
	     // moving the attached bubble and adding it fresh.
	     if (isShow)
	    	 windowManager.updateViewLayout(mLayout, params);
	     else
	    	 windowManager.addView(mLayout,  params);
	    
	    isShow = true;
	}
	
	private void showView(MessageBean bean) {
		updateView(bean);

	}
	
	
	
	private void removeView() {
		if (mLayout == null)
			return;
		WindowManager windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// removeViewImmediate detaches at once; clearing mLayout and isShow makes the next show
		// inflate and add a new view.
		windowManager.removeViewImmediate(mLayout);
		mLayout = null;
		isShow = false;
	}
	
	/**
	 * 显示泡泡
	 * 
	 * @param context
	 * @param bean
	 */
	public static void show(Context context, MessageBean bean) {
		// Each call builds a fresh instance, whose own Handler carries its removal timer.
		BubbleView bubbleView = new BubbleView(context);
		bubbleView.showView(bean);
		bubbleView.sendMessage();
	}
	
	/** 10秒后自动移除泡泡 */
	public void sendMessage() {
		if (mHandler == null) {
			mHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (sOwner == BubbleView.this)
						removeView();
					
				}
				
			};
		}
		// Every show posts its own 10-second removal. A timer removes the bubble only if no later
		// show has refreshed it since. new Handler() needs a Looper on
		// the calling thread.
		sOwner = this;
		mHandler.sendEmptyMessageDelayed(0, 1000*10);
	}
	
	/**
	 * 获取泡泡离底部的偏移量
	 * 
	 * @return offset
	 */
	public int offsetY() {
		// The offset is 57 dp plus the screen height below the app's root view. Example: if
		// dip2px(57) gives 171, the screen is 1920 px tall and rootViewRect.bottom is 1776, the
		// bubble sits 171 + 144 = 315 px above the bottom. SystemVal.rootViewRect is read here, so
		// it has to be set before a bubble is shown.
		return ScreenUtil.dip2px(57) + ScreenUtil.getScreenHeight(mContext) - SystemVal.rootViewRect.bottom;
	}
}
