/*
 * First tutorial page: a centred column of title image, step image and description text, with a
 * row of three dots at the bottom. The first dot uses the "on" drawable, while QbonDesLayout2 and
 * QbonDesLayout3 light the second and third dot.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.FreeTextView;

public class QbonDesLayout1 extends CustomFreeLayout {

	public QbonDesLayout1(Context context) {
		super(context, R.drawable.qbon_tutorial_bg);
		this.setFreeLayoutFF();

		// The column is chained with BELOW, so vertical position comes only from the top margins:
		// 126 for the title, then 50 and 68 between items, all scaled by getPadding.
		View titleImageView = this.addFreeView(new View(context), 481, 160, new int[] { CENTER_HORIZONTAL });
		this.setMargin(titleImageView, 0, ViewCaculate.getPadding(126), 0, 0);

		titleImageView.setBackgroundResource(R.drawable.qbon_alley_img_title);

		View stepImageView = this.addFreeView(new View(context), 419, 267, new int[] { CENTER_HORIZONTAL },
				titleImageView, new int[] { BELOW });
		this.setMargin(stepImageView, 0, ViewCaculate.getPadding(50), 0, 0);

		stepImageView.setBackgroundResource(R.drawable.qbon_alley_img_step1);

		FreeTextView desText = (FreeTextView) this.addFreeView(new FreeTextView(context), 480, WRAP_CONTENT,
				new int[] { CENTER_HORIZONTAL }, stepImageView, new int[] { BELOW });
		this.setMargin(desText, 0, ViewCaculate.getPadding(68), 0, 0);

		this.setFreeText(desText, Gravity.CENTER, ViewCaculate.getTextSize(14), Color.WHITE,
				context.getString(R.string.qbon_totur_des_text1));

		// The dot row is anchored to the parent's bottom with its own margin, independently of the
		// column above.
		FreeLayout pointLayout = (FreeLayout) this.addFreeView(new FreeLayout(context), WRAP_CONTENT, WRAP_CONTENT,
				new int[] { ALIGN_PARENT_BOTTOM, CENTER_HORIZONTAL });
		this.setMargin(pointLayout, 0, 0, 0, ViewCaculate.getPadding(60));


		// pointView is reassigned for each dot, and each new dot is placed RIGHT_OF the previous
		// one. The call order therefore fixes the left-to-right order, with a 16-unit gap set by
		// its left margin.
		View pointView = pointLayout.addFreeView(new View(context), 16,16);
		pointView.setBackgroundResource(R.drawable.qbon_tutorial_img_slide_on);
		
		pointView = pointLayout.addFreeView(new View(context), 16, 16, pointView, new int[] {RIGHT_OF});
		pointView.setBackgroundResource(R.drawable.qbon_tutorial_img_slide);
		this.setMargin(pointView, ViewCaculate.getPadding(16), 0, 0, 0);
		
		pointView = pointLayout.addFreeView(new View(context), 16, 16, pointView, new int[] {RIGHT_OF});
		pointView.setBackgroundResource(R.drawable.qbon_tutorial_img_slide);
		this.setMargin(pointView, ViewCaculate.getPadding(16), 0, 0, 0);


	}

}
