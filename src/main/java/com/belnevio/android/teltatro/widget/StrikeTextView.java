/*
 * Draws a text view that can carry a horizontal strike line. The constructors build a black paint
 * of stroke width 2, and onDraw paints the line over the finished text whenever the flag from
 * setStrike is on.
 */
package com.belnevio.android.teltatro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrikeTextView extends TextView {

	/**
	 * Off by default, so the view draws as a plain TextView until setStrike(true) is called.
	 */
	private boolean mStrike;
	private Paint mStrikePaint;
	private int strikeColor;

	public StrikeTextView(Context context) {
		this(context, null);
	}

	public StrikeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public StrikeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		strikeColor = context.getResources().getColor(android.R.color.black);
		mStrikePaint = new Paint();
		mStrikePaint.setColor(strikeColor);
		mStrikePaint.setStrokeWidth(2f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The line sits 3 pixels below the vertical middle; for a 40-pixel-high view, y = 40 / 2 +
		// 3 = 23.
		int offset = 3;
		int y = getHeight() / 2 + offset;
		if (mStrike) {
			canvas.drawLine(0, y, getWidth(), y, mStrikePaint);
		}
	}

	public void setStrike(boolean strike) {
		mStrike = strike;
	}

}
