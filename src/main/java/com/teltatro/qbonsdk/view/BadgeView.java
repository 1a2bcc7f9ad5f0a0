/*
 * Draws a circular unread-count badge directly on the canvas. A wallet badge reads
 * "qbon_wallet_count" from SpInfo on every draw, so the number changes only when the view is
 * redrawn. A non-wallet badge keeps a count of 0 and draws nothing.
 */
package com.teltatro.qbonsdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.teltatro.qbonsdk.util.SpInfo;
import com.teltatro.qbonsdk.util.ViewCaculate;

public class BadgeView extends View {

	Paint paint;
	Paint.FontMetrics fontMetrics;
	SpInfo spInfo;
	
	boolean isWallet=false;

	/**
	 * Type 0 makes a non-wallet badge; every other value makes a wallet badge.
	 */
	public BadgeView(Context context, int type) {
		super(context);
		if(type == 0) {
			isWallet = false;
		} else {	
			isWallet = true;
		}
		
		setPadding(0, 0, 0, 0);
		paint = new Paint();
		paint.setAntiAlias(true);
		fontMetrics = paint.getFontMetrics();
		spInfo = new SpInfo(context);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String number = "";

		int badgeCount = 0;	
		if(isWallet) {
			badgeCount = spInfo.getInt("qbon_wallet_count");
		}
		
		// Counts of 0 or below leave number empty, so only super.onDraw runs and no circle
		// appears.
		if(badgeCount > 0 && badgeCount < 21) {	//1~20則則在badge上顯示數字
			number = String.valueOf(badgeCount);
		} else if(badgeCount > 20){	//20則以上badge上則固定顯示20+
			number = "20+";
		}
		
		if (number.equals(""))
			super.onDraw(canvas);
		else {
			paint.setColor(Color.WHITE);
			// The white circle's radius is 2 larger than the red one's, forming a rim. For a
			// 40-wide view the centre is at 20, the red radius is 13 and the white radius is 15.
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 3 + 2, paint);
			paint.setColor(Color.RED);
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 3, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(ViewCaculate.getTextSize(20));
			fontMetrics = paint.getFontMetrics();
			paint.setTextAlign(Paint.Align.CENTER);
			float fontHeight = fontMetrics.bottom - fontMetrics.top;
			// This centres the text box vertically, then sets the baseline by subtracting the
			// descent (bottom). For height 40 and font height 24 with bottom 5, that is 40 - 8 - 5
			// = 27.
			float textBaseY = getHeight() - (getHeight() - fontHeight) / 2 - fontMetrics.bottom;
			canvas.drawText(number, getWidth() / 2, textBaseY, paint);
			super.onDraw(canvas);
		}

	}
}
