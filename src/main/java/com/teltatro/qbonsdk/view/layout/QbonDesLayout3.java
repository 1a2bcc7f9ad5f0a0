/*
 * Last tutorial page: the title image with a button-styled text below it, and the dot row with its
 * third dot lit. desText is public so outside code can reach the button-styled text.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.util.ViewUtil;
import com.teltatro.qbonsdk.view.FreeTextView;

public class QbonDesLayout3 extends FreeLayout {
	public FreeTextView desText;

	public QbonDesLayout3(Context context) {
		super(context);

		this.setFreeLayoutFF();

		this.setBackgroundDrawable(ViewUtil.getRGB565Drawable(context, R.drawable.qbon_tutorial_bg));

		View titleImageView = this.addFreeView(new View(context), 481, 160, new int[] { CENTER_HORIZONTAL });
		// This page has no step image, so the top margin of 400 alone sets where the column sits.
		this.setMargin(titleImageView, 0, ViewCaculate.getPadding(400), 0, 0);

		titleImageView.setBackgroundResource(R.drawable.qbon_alley_img_title);

		// Unlike the other pages' wrapping text, this one has a fixed 460x90 size and a button
		// background, with the text centred inside it.
		desText = (FreeTextView) this.addFreeView(new FreeTextView(context), 460, 90, new int[] { CENTER_HORIZONTAL },
				titleImageView, new int[] { BELOW });
		this.setMargin(desText, 0, ViewCaculate.getPadding(64), 0, 0);
		desText.setBackgroundResource(R.drawable.qbon_tutorial_btn);

		this.setFreeText(desText, Gravity.CENTER, ViewCaculate.getTextSize(20), Color.parseColor(Const.COLOR_BLACK_GREY1),
				context.getString(R.string.qbon_totur_des_text4));

		FreeLayout pointLayout = (FreeLayout) this.addFreeView(new FreeLayout(context), WRAP_CONTENT, WRAP_CONTENT,
				new int[] { ALIGN_PARENT_BOTTOM, CENTER_HORIZONTAL });
		this.setMargin(pointLayout, 0, 0, 0, ViewCaculate.getPadding(60));

		// Dots are chained RIGHT_OF each other in call order; only the last one added gets the
		// "on" drawable.
		View pointView = pointLayout.addFreeView(new View(context), 16, 16);
		pointView.setBackgroundResource(R.drawable.qbon_tutorial_img_slide);

		pointView = pointLayout.addFreeView(new View(context), 16, 16, pointView, new int[] { RIGHT_OF });
		pointView.setBackgroundResource(R.drawable.qbon_tutorial_img_slide);
		this.setMargin(pointView, ViewCaculate.getPadding(16), 0, 0, 0);

		pointView = pointLayout.addFreeView(new View(context), 16, 16, pointView, new int[] { RIGHT_OF });
		pointView.setBackgroundResource(R.drawable.qbon_tutorial_img_slide_on);
		this.setMargin(pointView, ViewCaculate.getPadding(16), 0, 0, 0);
	}
}
