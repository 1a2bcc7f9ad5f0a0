/*
 * Second tutorial page. It has the same column as the first page, using the step-two image and
 * text, plus a line of formatted text below the description. The middle dot of the bottom row is
 * the lit one. linkText is public so outside code can reach the formatted line.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.util.ViewUtil;
import com.teltatro.qbonsdk.view.FreeTextView;

public class QbonDesLayout2 extends FreeLayout {
	public FreeTextView linkText;
	public QbonDesLayout2(Context context) {
		super(context);

		this.setFreeLayoutFF();
	
		this.setBackgroundDrawable(ViewUtil.getRGB565Drawable(context, R.drawable.qbon_tutorial_bg));


		View titleImageView = this.addFreeView(new View(context), 481, 160, new int[] { CENTER_HORIZONTAL });
		this.setMargin(titleImageView, 0, ViewCaculate.getPadding(126), 0, 0);

		titleImageView.setBackgroundResource(R.drawable.qbon_alley_img_title);

		View stepImageView = this.addFreeView(new View(context), 344, 272, new int[] { CENTER_HORIZONTAL },
				titleImageView, new int[] { BELOW });
		this.setMargin(stepImageView, 0, ViewCaculate.getPadding(50), 0, 0);

		stepImageView.setBackgroundResource(R.drawable.qbon_alley_img_step2);
			
		// Chained BELOW stepImageView, which is itself BELOW the title image, so the three items
		// stack in insertion order.
		FreeTextView desText = (FreeTextView) this.addFreeView(new FreeTextView(context), 480, WRAP_CONTENT,
				new int[] { CENTER_HORIZONTAL }, stepImageView, new int[] { BELOW });
		this.setMargin(desText, 0, ViewCaculate.getPadding(68), 0, 0);

		this.setFreeText(desText, Gravity.CENTER, ViewCaculate.getTextSize(14), Color.WHITE,
				context.getString(R.string.qbon_totur_des_text2));
		

		linkText = (FreeTextView) this.addFreeView(new FreeTextView(context), 480, WRAP_CONTENT,
				new int[] { CENTER_HORIZONTAL }, desText, new int[] { BELOW });
		this.setMargin(linkText, 0, ViewCaculate.getPadding(68), 0, 0);
		
		// setFreeText applies gravity, size and colour with an empty string, and the real text is
		// set on the next line, so the styling must come first.
		this.setFreeText(linkText, Gravity.CENTER, ViewCaculate.getTextSize(14), Color.WHITE,
				"");
		
		// Each inner string is wrapped in <u> tags, and the results are substituted into the
		// format resource as its two arguments. Html.fromHtml then turns the markup into styled
		// text. For a format like "%s and %s" with inner strings A and B, this gives "<u>A</u> and
		// <u>B</u>", shown with A and B underlined.
		linkText.setText(Html.fromHtml(String.format(context.getString(R.string.qbon_totur_des_private_text), "<u>"+context.getString(R.string.qbon_totur_des_private_private_text)+"</u>", "<u>"+context.getString(R.string.qbon_totur_des_private_service_text)+"</u>")));
		// LinkMovementMethod makes any ClickableSpan in the text respond to taps.
		linkText.setMovementMethod(LinkMovementMethod.getInstance());
		
		FreeLayout pointLayout = (FreeLayout) this.addFreeView(new FreeLayout(context), WRAP_CONTENT, WRAP_CONTENT,
				new int[] { ALIGN_PARENT_BOTTOM, CENTER_HORIZONTAL });
		this.setMargin(pointLayout, 0, 0, 0, ViewCaculate.getPadding(60));

		// Same dot row as the other pages, but here only the second dot uses the "on" drawable.
		View pointView = pointLayout.addFreeView(new View(context), 16, 16);
		pointView.setBackgroundResource(R.drawable.qbon_tutorial_img_slide);
		
		pointView = pointLayout.addFreeView(new View(context), 16, 16, pointView, new int[] { RIGHT_OF });
		pointView.setBackgroundResource(R.drawable.qbon_tutorial_img_slide_on);
		this.setMargin(pointView, ViewCaculate.getPadding(16), 0, 0, 0);

		pointView = pointLayout.addFreeView(new View(context), 16, 16, pointView, new int[] { RIGHT_OF });
		pointView.setBackgroundResource(R.drawable.qbon_tutorial_img_slide);
		this.setMargin(pointView, ViewCaculate.getPadding(16), 0, 0, 0);
	}

}
