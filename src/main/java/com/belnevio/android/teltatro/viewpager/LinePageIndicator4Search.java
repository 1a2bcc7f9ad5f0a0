package com.belnevio.android.teltatro.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The search screen's indicator: its width is cut into one part per page, and a bar on the
 * current page's part slides along as the pages are swiped.
 */
public class LinePageIndicator4Search extends BasePageIndicator {

	private static final int TRACK_COLOR = 0xFFDDDDDD;
	private static final int BAR_COLOR = 0xFF33B5E5;

	private final Paint mPaint = new Paint();
	private final int mBarHeight;

	public LinePageIndicator4Search(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBarHeight = dp(3);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getPaddingTop() + getPaddingBottom() + mBarHeight;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float bottom = getHeight() - getPaddingBottom();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		mPaint.setColor(TRACK_COLOR);
		canvas.drawRect(left, top, left + width, bottom, mPaint);
		float part = width / count;
		float x = left + (mCurrentPage + mPageOffset) * part;
		mPaint.setColor(BAR_COLOR);
		canvas.drawRect(x, top, x + part, bottom, mPaint);
	}
}
