/*
 * Draws one semi-transparent blue dashed line from the top-left corner, along the top edge when
 * the direction is 1 and down the left edge otherwise.
 */
package com.belnevio.android.teltatro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水平或竖直方向的虚线
 */
public class DashedLine extends View {
    private int mDerection = VERTICAL;

    private static final int VERTICAL = 0;
    private static final int HORIZONAL = 1;

    public DashedLine(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the value 1 selects horizontal; every other value, including the default 0, draws
     * vertically.
     */
    public void setDerection(final int derection) {
        mDerection = derection;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(113, 154, 224));
        paint.setAlpha(0x88);

        Path path = new Path();
        path.moveTo(0, 0);
        if (HORIZONAL == mDerection) {
            path.lineTo(MeasureSpec.getSize(getWidth()), 0);
        } else {
            path.lineTo(0, MeasureSpec.getSize(getHeight()));
        }

        // Dash pattern of 5 pixels on and 5 off, repeated, starting 1 pixel into the pattern.
        PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);
    }
}
