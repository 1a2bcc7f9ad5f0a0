/*
 * Button that, while a nonzero max is set, is disabled and paints a green rounded bar behind its
 * label, process/max of the button wide. setMax toggles the enabled state, and the setEnabled
 * override swaps background and text colour along with it.
 */
package com.belnevio.android.teltatro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

import com.belnevio.android.teltatro.R;

public class PhotoProgressButton extends Button {
    private int max = 0;
    private int process = 0;
    private int mHeight = 0;
    private int mWidth = 0;
    private int progress_color = 0xff84d11b;
    private Paint mPaint = new Paint();

    public PhotoProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onDraw(Canvas canvas) {
        // The bar is drawn before super.onDraw so the label appears over it. Skipping it when max
        // is 0 also keeps drawProgress from dividing by zero.
        if (max != 0) {
            drawProgress(canvas);
        }
        super.onDraw(canvas);
    }

    public void setProcess(int process) {
        this.process = process;
        invalidate();
    }

    public void setMax(int max) {
        // setMax(0) ends the progress mode: the button is re-enabled and the bar is no longer
        // drawn.
        if (max != 0) {
            setEnabled(false);
        } else {
            setEnabled(true);
        }
        this.max = max;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            setBackgroundResource(R.drawable.bg_green);
            setTextColor(getContext().getResources().getColor(
                    R.color.large_text_color));
        } else {
            setBackgroundResource(R.drawable.bg_gray);
            setTextColor(getContext().getResources().getColor(
                    R.color.small_text_color));
        }
        super.setEnabled(enabled);
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        init(w, h);
    }

    private void init(int w, int h) {
        mHeight = getHeight();
        mWidth = getWidth();
    }

    /**
     * The bar is inset 2 pixels left and right and 4 top and bottom. With process 30, max 120 and
     * width 240, the right edge is 30*240/120 - 2 = 58.
     */
    private void drawProgress(Canvas canvas) {
        mPaint.setColor(progress_color);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        // 前景显示 上层 渲染的进度条
        RectF rf = new RectF(2, 4, (process * mWidth) / max - 2, mHeight - 4);
        canvas.drawRoundRect(rf, 5, 5, mPaint);
    }
}
