/*
 * Draws one bitmap that circles around the view's centre while a search runs. onSizeChanged sizes
 * the bitmap and the orbit radius mR from the view size and fixes the centre point mX0, mY0. A
 * self-reposting runnable then moves the drawing position around that point every 15 ms and
 * invalidates the view. starSreaching and stopSreaching turn the motion on and off through
 * isRuning and movingHandler. initView returns the icon to the centre with the angle reset.
 */
package com.belnevio.android.teltatro.more;

import com.belnevio.android.teltatro.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

/**
 * 检测动画界面
 *
 */
public class SearchingVew extends View {
	/**
	 * 运行时变量
	 */
    private float mX = 0, mY = 0;
    /**
	 * variable preservation point
	 */
    private float mX0 = 0, mY0 = 0;
    /**
     *Painter
     */
    private Paint paint = new Paint();

    /**
     *Motion sign
     */
    private boolean isRuning = false;
    /**
     *Center pictures
     */
    private Bitmap mIcon = null;
    /**
     * Orbit radius in pixels; onSizeChanged replaces this starting value whenever the icon is
     * loaded and the height is non-zero.
     */
    private float mR = 50;
    
    /**
     *Rotation angle and time
     */
    private int disDp = 160;
    private int time = 0;
    public SearchingVew(Context context) {
        super(context);
        mIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.search_box_default);
    }
    public SearchingVew(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.search_box_default);
	}
 
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(mIcon == null || h == 0)
        {
        	
        }
        else{
        	if(h-mIcon.getHeight() > 80)
        	{
        		// The icon height is subtracted on both sides, so this compares h with w. Example
        		// with a 100x100 icon, w=400 and h=600: 500 > 80 and 600 > 400, so scale = 300/100
        		// = 3, the icon becomes 300x300 and mR = (400-300)/4 = 25.
        		if(h-mIcon.getHeight() > w-mIcon.getHeight()){//根据长和宽较小值来决定抗锯齿图片的大小
        			float scale = (w -w/4.0F)/ (float) (mIcon.getHeight());
        			mIcon = scaleBitmap(mIcon, scale);
        			mR = (w-mIcon.getWidth()) /4.0F;
				}
        		else{
        			float scale = (h -h/4.0F)/ (float) (mIcon.getHeight());
        			mIcon = scaleBitmap(mIcon, scale);
        			mR = (h-mIcon.getHeight()) /4.0F;
        		}
        	}
        	else{
        		// When h leaves 80 px or less beside the icon, the icon is sized to h-70 (kept as is
        		// when h is 70 or less) and the orbit is fixed at 20.
        		if(h > 70){
        			float scale = (h -70)/ (float) (mIcon.getHeight());
        			mIcon = scaleBitmap(mIcon, scale);
        		}
    			mR = 20;
        	}
        }
        //get the center pictures 
        mX0 = (float) w / 2 - (float)mIcon.getWidth() / 2;
        mY0 = (float) h / 2 - (float)mIcon.getHeight() / 2;
        mX = mX0;
        mY = mY0;
 }
    /**
     * @ Zoom picture
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float scale)
    {   
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
                bitmapHeight, matrix, true);
        
        return resizeBitmap;
    }
    /**
     * Rendering
     */
    @Override
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
        if(mIcon!=null)
			canvas.drawBitmap(mIcon, mX, mY, paint);
    }
    /**
     * Restart motion
     */
    public void starSreaching()
    {
        isRuning = true;
        // Removing first keeps only one copy of the runnable queued, so repeated calls do not
        // speed up the motion.
        movingHandler.removeCallbacks(runnable);
        movingHandler.post(runnable);
    }
    /**
     *Stop running
     */
    public void stopSreaching()
    {
        isRuning = false;
        movingHandler.removeCallbacks(runnable);
    }
    /**
     * Resets the position and angle without stopping the motion; a running animation simply
     * continues from angle zero.
     */
    public void initView()
    {
    	mX = mX0;
    	mY = mY0;
    	time = 0;
    	invalidate();
    }
    /**
     * @ Rotary run
     * 
     */
    private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Reposts before computing, so the loop keeps itself going. When isRuning is false,
			// the removal below cancels this repost and the loop ends after this frame.
			movingHandler.postDelayed(runnable, 15);
			// 得出目标当前X,Y坐标
			mX = mX0 - (float) (mR * Math.cos((double)time * Math.PI / 180));
			mY = mY0 - (float) (mR * Math.sin((double)time * Math.PI / 180));
			time += 5;
			// time is only set to 0 or raised by 5, so it reaches exactly 360 and wraps here.
			if (time == 360)
				time = 0;
			if(!isRuning)
				movingHandler.removeCallbacks(runnable);
			invalidate();
		}
	};

    /**
     * @ Handler object to implement the handleMessage () function
     */
    Handler movingHandler = new Handler() {

        // Handles no messages; it only queues the runnable on the looper of the thread that built
        // the view.
        @Override
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
        }
    };

}
