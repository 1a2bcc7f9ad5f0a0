/*
 * Draws a translucent progress bar behind the children of a LinearLayout, filling a percentage of
 * its width. Size changes cache the width and height. postProgress or postReset stores the value
 * and requests a redraw. draw then paints the bar first, so the children paint over it. The bar
 * grows from the right edge unless DIRECTION_LEFT is chosen.
 */
package com.belnevio.android.teltatro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ProgressLayout extends LinearLayout{
private boolean progressLeft = false;
private Paint mPaint = new Paint();
private int mPregressValue = 0;
private int progress_color = 0xFEFF7E;
private int mHeight = 0;
private int mWidth = 0;
private int mPadding = 4;
final int ALPHA = 180;
	public ProgressLayout(Context context)
	{
		super(context,null);
		// A ViewGroup skips its own drawing by default, so clearing this flag is what lets the bar
		// be painted.
		setWillNotDraw(false);
	}  
	public ProgressLayout(Context context, AttributeSet attrs)
	{    	
		super(context, attrs);  
		setWillNotDraw(false);
	}  
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        init(w,h);
    };
    private void init(int w, int h){
        mHeight = getHeight();
        mWidth = getWidth();
    }
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    public void setProgressDirection(int direct){
        progressLeft = direct == DIRECTION_LEFT;
    }
    @Override
	public void draw(Canvas canvas) {
        onDrawProgress(canvas);
		super.draw(canvas);
	}
    private void onDrawProgress(Canvas canvas){

        if (mPregressValue == 0){//not have progress value
            dispatchDraw(canvas);
        }else if(progressLeft){
            onDrawProgressLeft(canvas);
        }else{
            onDrawProgressRight(canvas);
        }
    }
    private void onDrawProgressRight(Canvas canvas){


        mPaint.setColor(progress_color);
        mPaint.setAntiAlias(true);
        // This must come after setColor, because setColor also sets alpha, and the six-digit color
        // would leave it at zero.
        mPaint.setAlpha(ALPHA);
        // Multiplying before dividing keeps integer precision. With width 200, percent 25 and
        // padding 4, left is 200 - 50 + 4 = 154 and right is 196, so the bar covers the right
        // quarter minus the insets.
        float left = mWidth - mPregressValue * mWidth/100 + mPadding;
        float top = mPadding;
        float right = mWidth - mPadding;
        float bottom = mHeight - mPadding;
        RectF rf = new RectF(left, top, right, bottom);
        canvas.drawRoundRect(rf, 0, 0, mPaint);
    }

    private void onDrawProgressLeft(Canvas canvas){


        mPaint.setColor(progress_color);
        mPaint.setAntiAlias(true);
        mPaint.setAlpha(ALPHA);
        RectF rf = new RectF(mPadding , mPadding,
                mPregressValue * mWidth/100 - mPadding , mHeight - mPadding);
        canvas.drawRoundRect(rf, 0, 0, mPaint);
    }
    public void postProgress(int percent){
        mPregressValue = percent;
        // postInvalidate lets progress be reported from a thread other than the UI thread.
        postInvalidate();
    }
    public void postReset(){
        mPregressValue = 0;
        postInvalidate();
    }

}
