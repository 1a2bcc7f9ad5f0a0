/*
 * Image view that rebuilds its drawable's matrix after every measure pass. Bitmaps narrower than
 * they are tall are scaled to the view height and centred. Other bitmaps are rotated by up to 90
 * degrees and scaled, in proportion to how far the measured height has grown toward the value
 * given to setMaxHeight.
 */
package com.belnevio.android.teltatro.detail;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView  extends ImageView{
	private Context mContext;
    private int startHeight = 0;
    private int mMaxHeight = 0; 
    
    /**
     * The one-argument and two-argument constructors chain into this one, so the MATRIX scale type
     * and mContext are set here first and then set again by the callers.
     */
    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        mContext = context;
    }
 
    public PhotoView(Context context) {
        this(context,null);
        super.setScaleType(ScaleType.MATRIX);
        mContext = context;
    }
 
    public PhotoView(Context context,AttributeSet attrs) {
        this(context,attrs,0);
        super.setScaleType(ScaleType.MATRIX);
        mContext = context;
    }
    
    /**
     * With the default of 0, percent stays 0 and wide images are not rotated.
     */
    public void setMaxHeight(int height) {
    	mMaxHeight = height;
    }
 
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure because adjustImage reads getMeasuredWidth and
        // getMeasuredHeight.
        adjustImage();
    }
 
    public void adjustImage()
    {
        // The cast expects the drawable to be a BitmapDrawable. With no bitmap, the matrix is left
        // untouched.
        BitmapDrawable drawable = (BitmapDrawable)getDrawable();
        if ( drawable != null && drawable.getBitmap() != null )
        {
            int dw = drawable.getIntrinsicWidth();
            int dh = drawable.getIntrinsicHeight();
            
            int vw = getMeasuredWidth();
            int vh = getMeasuredHeight();
            float percent = 0.0f;
            // startHeight is not changed from 0 here, so percent is vh / mMaxHeight. For example,
            // vh 300 with mMaxHeight 600 gives 0.5. The clamps below keep percent between 0 and 1.
            if (mMaxHeight > 0 && mMaxHeight != startHeight) {
                percent = (float)(vh - startHeight)/(mMaxHeight - startHeight);
            }
            if (percent > 1.0f) {
            	percent = 1.0f;
            }
            if (percent < 0.0f) {
            	percent = 0.0f;
            }
            
            Matrix matrix = getImageMatrix();
            // Portrait case. The existing matrix values are copied so that only scale and
            // translation change. For example, dh 1000 and vh 500 give a scale of 0.5; with dw 600
            // the drawn width is 300, centred by (vw - 300) / 2.
            if (dw < dh) {
            	float scale = (vh/(float)dh);
                float[] values = new float[9];
                matrix.getValues(values);
                values[Matrix.MSCALE_X] = scale;
                values[Matrix.MSCALE_Y] = scale;
                float translateX = (vw-dw*scale)/2;
                float translateY = (vh-dh*scale)/2;
                values[Matrix.MTRANS_X] = translateX;
                values[Matrix.MTRANS_Y] = translateY;
                matrix.setValues(values);
            } else {
	            // The target length grows from vh at percent 0 to vw at percent 1, and dividing by
	            // dh gives the scale. For example, vw 1080, vh 600, dh 600 and percent 1 give a
	            // scale of 1.8.
	            float scale = (vh + (vw - vh) * percent)/(float)dh;
	            
	            float roRotation = 90.0f;
	            float translateY = vh;
	            // dip2px of 0 returns 0, so translateY stays equal to vh.
	            translateY = translateY - (float)dip2px(mContext, 0) * percent;      

	            float translateX = (vw - dw)/2;
	            // The unscaled bitmap is centred first, then rotated and then scaled about the
	            // same pivot (vw/2, vh/2), so it stays centred while it turns and grows.
	            matrix.setTranslate(translateX, (translateY -dh)/2);
	            matrix.postRotate(roRotation*percent, vw/2, translateY/2);
	            matrix.postScale(scale, scale, vw/2, translateY/2);
            }
            setImageMatrix(matrix);
            this.invalidate();
        }
    }
    
    /** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */ 
    public static int dip2px(Context context, float dpValue) { 
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        final float scale = context.getResources().getDisplayMetrics().density; 
        return (int) (dpValue * scale + 0.5f); 
    } 
}
