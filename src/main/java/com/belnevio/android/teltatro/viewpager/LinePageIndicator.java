package com.belnevio.android.teltatro.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A row of short lines, one per page, centred; the selected page's line has its own colour.
 */
public class LinePageIndicator extends BasePageIndicator {

	private static final int SELECTED_COLOR = 0xFF33B5E5;
	private static final int UNSELECTED_COLOR = 0xFFBBBBBB;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mLineWidth;
	private final float mGapWidth;
	private final float mStrokeWidth;

	public LinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLineWidth = dp(30);
		mGapWidth = dp(4);
		mStrokeWidth = dp(3);
		mPaint.setStrokeWidth(mStrokeWidth);
	}

	/** @param lineWidth the length of each line, in pixels */
	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
		notifyDataSetChanged();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * mLineWidth
				+ Math.max(count - 1, 0) * mGapWidth);
		int height = (int) (getPaddingTop() + getPaddingBottom() + mStrokeWidth);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float total = count * mLineWidth + (count - 1) * mGapWidth;
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == mSelectedPage ? SELECTED_COLOR : UNSELECTED_COLOR);
			float x = left + i * (mLineWidth + mGapWidth);
			canvas.drawLine(x, y, x + mLineWidth, y, mPaint);
		}
	}
}
