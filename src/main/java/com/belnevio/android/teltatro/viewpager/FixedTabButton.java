package com.belnevio.android.teltatro.viewpager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A tab of a ScrollTabsView: its title, centred, turns to the selected colour and gets a line
 * under it while the tab is selected.
 */
public class FixedTabButton extends TextView {

	private static final int TEXT_COLOR = 0xFF666666;
	private static final int SELECTED_COLOR = 0xFF1A8CE6;

	private final Paint mLinePaint = new Paint();
	private final int mLineHeight;

	public FixedTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setSingleLine();
		int padding = dp(8);
		setPadding(padding, padding, padding, padding);
		setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
				new int[] { SELECTED_COLOR, TEXT_COLOR }));
		mLinePaint.setColor(SELECTED_COLOR);
		mLineHeight = dp(3);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isSelected()) {
			canvas.drawRect(0, getHeight() - mLineHeight, getWidth(), getHeight(), mLinePaint);
		}
	}
}
