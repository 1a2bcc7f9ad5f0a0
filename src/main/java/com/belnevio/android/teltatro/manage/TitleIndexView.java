/*
 * A vertical index strip that draws each title centred in an equal-height row and turns touches
 * into row selections. onDraw caches the view size on its first usable pass and derives the row
 * height singleH. dispatchTouchEvent uses singleH to map the touch y to a row, highlights that
 * row, and reports to OnIndexChange: on down, on each change of row while moving, and on up or
 * cancel. setTitles must be given an array before anything is drawn or touched.
 */
package com.belnevio.android.teltatro.manage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belnevio.android.teltatro.util.ui.ScreenUtil;

public class TitleIndexView extends View {

	private String[] titles;
	private Paint paint = new Paint();
	private int selectIndex = -1;
	private int norTextCol = 0xFF333333;
	private int focTextCol = 0xFFFFFFFF;
	/**
	 * Set on the first draw that sees a nonzero height and not recomputed afterwards.
	 */
	private float width, height, singleH;
	/**
	 * Stays 0 until setTextSize, which converts dip to pixels.
	 */
	private int textSize = 0;
	private String lastFouceStr;
	private OnIndexChange onIndexChange;

	public TitleIndexView(Context context) {
		super(context);

	}

	public TitleIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (titles == null) {
			return;
		}

		if (width == 0) {
			width = getWidth();
		}
		if (height == 0) {
			height = getHeight();
			// Example: a height of 520 with 26 titles gives 20-pixel rows.
			singleH = height / titles.length;
		}

		if (singleH == 0) {
			return;
		}

		for (int i = 0, length = titles.length; i < length; i++) {
			if (selectIndex != -1 && selectIndex == i) {
				paint.setColor(focTextCol);
			} else {
				paint.setColor(norTextCol);
			}
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextSize(textSize);
			Paint.FontMetrics fm = paint.getFontMetrics();

			// 获取单个字的位置
			float x = width / 2;

			// Example: singleH 20 and a glyph span of 14 give fontHeight 7 and offY 13.5, so row
			// 2's baseline is at 53.5.
			float fontHeight = (fm.descent - fm.ascent) / 2;
			float offY = fontHeight + (singleH - fontHeight) / 2;
			float y = singleH * i + offY;

			canvas.drawText(titles[i], x, y, paint);
			// Reset clears the paint, so every setting above is reapplied for each row.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Before the first draw or without titles the view declines the event, letting it pass to
		// other views.
		if (singleH == 0 || titles == null) {
			return false;
		}

		float y = event.getY();
		String str = null;
		// A y of 45 with singleH 20 gives index 2; a y of -5 casts to 0, and rows past the end
		// leave str null.
		int index = (int) (y / singleH);
		if (index > -1 && index < titles.length) {
			str = titles[index];
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (str != null) {
				lastFouceStr = str;
				selectIndex = index;

				setPressed(true);
				invalidate();
				if (onIndexChange != null) {
					onIndexChange.OnIndexViewDown(lastFouceStr);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Move only reports when the finger enters a different row, not on every move event.
			if (str != null && (lastFouceStr == null || !lastFouceStr.equals(str))) {
				lastFouceStr = str;
				selectIndex = index;
				invalidate();
				if (onIndexChange != null) {
					onIndexChange.IndexChange(lastFouceStr);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastFouceStr = null;
			selectIndex = -1;
			setPressed(false);
			invalidate();
			if (onIndexChange != null) {
				onIndexChange.OnIndexViewUp();
			}
			break;
		}
		// Claims every event once active, so the view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * Clears the selection without invalidate or a callback; the highlight disappears on the next
	 * redraw.
	 */
	public void resertShow() {
		lastFouceStr = null;
		selectIndex = -1;
		setPressed(false);
	}

	public void setTextSize(int textSize) {
		this.textSize = ScreenUtil.dip2px(getContext(), textSize);
	}

	/**
	 * 设置滑动或Down,UP改变事件监听
	 * 
	 * @param onIndexChange
	 */
	public void setOnIndexChange(OnIndexChange onIndexChange) {
		this.onIndexChange = onIndexChange;
	}
}
