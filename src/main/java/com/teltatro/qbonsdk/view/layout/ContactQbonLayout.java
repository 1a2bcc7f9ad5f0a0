/*
 * Builds the contact form inside a white scrolling container in BaseLayout's content area. Views
 * are stacked with BELOW chains: a heading, then email, phone and question-type rows, then a
 * content label, a multi-line message box and a send button. The input fields, the question-type
 * row and its value text, and the send button are public so outside code can read input and attach
 * listeners.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.FreeEditText;
import com.teltatro.qbonsdk.view.FreeTextView;

public class ContactQbonLayout extends BaseLayout {

	public FreeEditText mailEditText;
	public FreeEditText mobileEditText;
	public IconInputLayout questionTypeLayout;
	public FreeTextView questionTypeText;
	public FreeEditText contentText;
	public CustomFreeLayout sendLayout;

	public ContactQbonLayout(Context context) {
		super(context);

		titleText.setText(context.getString(R.string.qbon_accountinfo_contact_qbon));

		FreeLayout scrollLayoutContainer = (FreeLayout) contentLayout.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		scrollLayoutContainer.setBackgroundColor(Color.WHITE);

		FreeLayout scrollLayout = scrollLayoutContainer.addFreeScrollView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		FreeTextView contactTitleText = (FreeTextView) scrollLayout.addFreeView(new FreeTextView(context), 580, LayoutParams.WRAP_CONTENT,
				new int[]{CENTER_HORIZONTAL});
		setMargin(contactTitleText, 0, ViewCaculate.getPadding(30.0F), 0, 0);
		setFreeText(contactTitleText, Gravity.LEFT, ViewCaculate.getTextSize(18), Color.GRAY, context.getString(R.string.qbon_contact_qbon_type_title));

		// The email, phone and question-type rows use top, center and bottom background pieces.
		// Only the email row gets a top margin, so the three rows touch and look like one grouped
		// box.
		IconInputLayout mailLayout = (IconInputLayout) scrollLayout.addFreeView(new IconInputLayout(context), 580, 87, new int[]{CENTER_HORIZONTAL}, contactTitleText, new int[]{BELOW});
		mailLayout.setBackgroundResource(R.drawable.qbon_bg_input_top);
		mailLayout.icon.setBackgroundResource(R.drawable.qbon_icon_mail);
		setFreeText(mailLayout.inputTitleText, Gravity.CENTER_VERTICAL, ViewCaculate.getTextSize(18), Color.GRAY, context.getString(
				R.string.qbon_contact_qbon_email_title));
		setMargin(mailLayout, 0, ViewCaculate.getPadding(40.0F), 0, 0);
		setFreeEditText(mailLayout.inputEditText, Color.BLACK, ViewCaculate.getTextSize(18), "");
		mailEditText = mailLayout.inputEditText;
		// Right gravity lines the typed text up at the row's right end, opposite the title at the
		// left.
		mailEditText.setGravity(Gravity.RIGHT);
		mailEditText.setSingleLine(true);

		IconInputLayout mobileLayout = (IconInputLayout) scrollLayout.addFreeView(new IconInputLayout(context), 580, 87, new int[]{CENTER_HORIZONTAL}, mailLayout, new int[]{BELOW});
		mobileLayout.setBackgroundResource(R.drawable.qbon_bg_input_center);
		mobileLayout.icon.setBackgroundResource(R.drawable.qbon_icon_phone);
		setFreeText(mobileLayout.inputTitleText, Gravity.CENTER_VERTICAL, ViewCaculate.getTextSize(18), Color.GRAY, context.getString(
				R.string.qbon_contact_qbon_mobile_title));
		setFreeEditText(mobileLayout.inputEditText, Color.BLACK, ViewCaculate.getTextSize(18), "");
		mobileEditText = mobileLayout.inputEditText;
		mobileEditText.setSingleLine(true);
		mobileEditText.setGravity(Gravity.RIGHT);
		// TYPE_CLASS_PHONE makes the soft keyboard show a phone-number pad for this field.
		mobileEditText.setInputType(InputType.TYPE_CLASS_PHONE);

		questionTypeLayout = (IconInputLayout) scrollLayout.addFreeView(new IconInputLayout(context), 580, 87, new int[]{CENTER_HORIZONTAL},
				mobileLayout, new int[]{BELOW});
		questionTypeLayout.icon.setBackgroundResource(R.drawable.qbon_icon_use);
		questionTypeLayout.setBackgroundResource(R.drawable.qbon_bg_input_bottom);
		setFreeText(questionTypeLayout.inputTitleText, Gravity.CENTER_VERTICAL, ViewCaculate.getTextSize(18), Color.GRAY, context.getString(
				R.string.qbon_contact_qbon_question_type));
		// The question-type row hides its edit text and is used as a selector instead. It shows a
		// right arrow, with the chosen value in questionTypeText just to the arrow's left.
		questionTypeLayout.inputEditText.setVisibility(View.GONE);

		View arrwoView = questionTypeLayout.addFreeView(new View(context), 30, 30, new int[]{CENTER_VERTICAL, ALIGN_PARENT_RIGHT});
		arrwoView.setBackgroundResource(R.drawable.qbon_img_list_arrow);
		setMargin(arrwoView, 0, 0, ViewCaculate.getPadding(24.0F), 0);

		// WRAP_CONTENT with LEFT_OF the arrow makes the value text end at the arrow's left edge,
		// however long it is.
		questionTypeText = (FreeTextView) questionTypeLayout.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, new int[]{CENTER_VERTICAL}, arrwoView, new int[]{LEFT_OF});
		setFreeText(questionTypeText, Gravity.CENTER_VERTICAL, ViewCaculate.getTextSize(18), Color.BLACK, "");


		setMargin(questionTypeLayout.inputTitleText, ViewCaculate.getPadding(18.0F), 0, 0, 0);

		// The label sits below the question-type row. It aligns with the left edge of the heading
		// rather than being centred, so it lines up with the heading's text start.
		FreeTextView questionTitleText = (FreeTextView) scrollLayout.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, questionTypeLayout, new int[]{BELOW}, contactTitleText, new int[]{ALIGN_LEFT});
		setFreeText(questionTitleText, Gravity.CENTER_VERTICAL, ViewCaculate.getTextSize(18), Color.GRAY, context.getString(
				R.string.qbon_contact_qbon_content_title));
		contentText = (FreeEditText) scrollLayout.addFreeView(new FreeEditText(context), 580, 200, new int[]{CENTER_HORIZONTAL}, questionTitleText, new int[]{BELOW});
		contentText.setBackgroundResource(R.drawable.qbon_bg_register_border);
		// The 20-unit padding on all sides keeps typed text off the bordered background's edges.
		contentText.setPadding(ViewCaculate.getPadding(20.0F), ViewCaculate.getPadding(20.0F), ViewCaculate.getPadding(20.0F), ViewCaculate.getPadding(20.0F));
		setFreeEditText(contentText, Color.BLACK, ViewCaculate.getTextSize(18), "");
		setMargin(contentText, 0, ViewCaculate.getPadding(14.0F), 0, 0);

		// The second drawable is the pressed state, passed through CustomFreeLayout to
		// ViewUtil.setCustom.
		sendLayout = (CustomFreeLayout) scrollLayout.addFreeView(new CustomFreeLayout(context, R.drawable.qbon_btn_red, R.drawable.qbon_btn_red_on), 580, 74,
				new int[]{CENTER_HORIZONTAL}, contentText, new int[]{BELOW});
		setMargin(sendLayout, 0, ViewCaculate.getPadding(30.0F), 0, 0);
		FreeTextView sendText = (FreeTextView) sendLayout.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{CENTER_IN_PARENT});
		setFreeText(sendText, Gravity.CENTER, ViewCaculate.getTextSize(16), Color.WHITE, context.getString(R.string.contact_qbon_send));

		// An empty 40-unit spacer below the send button. It gives the scroll view space past the
		// button, so the button is not flush with the bottom when scrolled to the end.
		scrollLayout.addFreeView(new View(context), LayoutParams.WRAP_CONTENT, ViewCaculate.getPadding(40.0F), sendLayout, new int[]{BELOW});
	}
}
