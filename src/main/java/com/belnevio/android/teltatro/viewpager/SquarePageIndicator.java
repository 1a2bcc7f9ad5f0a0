package com.belnevio.android.teltatro.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A row of small squares, one per page, centred; the current page's square has its own colour.
 * It also serves endless pagers whose items repeat totalPage pages: item n shows page n %
 * totalPage.
 */
public class SquarePageIndicator extends BasePageIndicator {

	private static final int SELECTED_COLOR = 0xFF33B5E5;
	private static final int UNSELECTED_COLOR = 0xFFCCCCCC;

	private final Paint mPaint = new Paint();
	private final int mSquareSize;
	private final int mGapWidth;
	private boolean mSnap;
	private int mTotalPage;

	public SquarePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSquareSize = dp(6);
		mGapWidth = dp(5);
	}

	/**
	 * @param snap true to move the mark only when a page is selected, false to let it slide with
	 *            the swipe
	 */
	public void setSnap(boolean snap) {
		mSnap = snap;
		invalidate();
	}

	/** Sets how many pages an endless pager repeats. */
	public void setTotalPage(int totalPage) {
		mTotalPage = totalPage;
		notifyDataSetChanged();
	}

	@Override
	int getPageCount() {
		return mTotalPage > 0 ? mTotalPage : super.getPageCount();
	}

	/**
	 * Moves the pager to the item nearest the one it shows that holds page item, so an endless
	 * pager keeps its place in the cycle.
	 */
	@Override
	public void setCurrentItem(int item) {
		int current = mViewPager.getCurrentItem();
		super.setCurrentItem(current - current % getPageCount() + item);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		int width = getPaddingLeft() + getPaddingRight() + count * mSquareSize
				+ Math.max(count - 1, 0) * mGapWidth;
		int height = getPaddingTop() + getPaddingBottom() + mSquareSize;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		int step = mSquareSize + mGapWidth;
		float total = count * step - mGapWidth;
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
		float top = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom() - mSquareSize) / 2f;
		mPaint.setColor(UNSELECTED_COLOR);
		for (int i = 0; i < count; i++) {
			float x = left + i * step;
			canvas.drawRect(x, top, x + mSquareSize, top + mSquareSize, mPaint);
		}
		float position = mSnap ? mSelectedPage % count : mCurrentPage % count + mPageOffset;
		float x = left + position * step;
		mPaint.setColor(SELECTED_COLOR);
		canvas.drawRect(x, top, x + mSquareSize, top + mSquareSize, mPaint);
	}
}
