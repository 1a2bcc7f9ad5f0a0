package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.CustomImage;
import com.teltatro.qbonsdk.view.FreeTextView;

/**
 * Account info page: a close button in the title bar and four rows (contact, about, privacy,
 * tutorial), each opening its page when clicked.
 */
public class InformationLayout extends BaseLayout {

	public FreeLayout menuLayout;
	public CloseLayout closeLayout;
	public FreeLayout contactQbonLayout;
	public FreeLayout aboutLayout;
	public FreeLayout privateListLayout;
	public FreeLayout tutorLayout;

	public InformationLayout(Context context) {
		super(context);

		// The close control takes the back image's place, as on the other menu pages.
		backImage.setVisibility(View.GONE);
		closeLayout = (CloseLayout) titleLayout.addFreeView(new CloseLayout(context), 65, 65, new int[] { CENTER_VERTICAL });
		setMargin(closeLayout, ViewCaculate.getPadding(24), 0, 0, 0);

		// Only an alias of the base menu. No new view is created.
		menuLayout = baseMenuLayout;

		titleText.setText(context.getString(R.string.qbon_my_account_info));

		contentLayout.setBackgroundColor(Color.WHITE);
		// Each row is placed below the one before it.
		contactQbonLayout = addRow(context, null, R.string.qbon_accountinfo_contact_qbon);
		aboutLayout = addRow(context, contactQbonLayout, R.string.qbon_title_about_qbon);
		privateListLayout = addRow(context, aboutLayout, R.string.qbon_title_private_list);
		tutorLayout = addRow(context, privateListLayout, R.string.qbon_accountinfo_tutor);
	}

	/**
	 * Adds a 90-high row with its label at the left, an arrow at the right and a line at the bottom,
	 * below lastRow or at the top when lastRow is null.
	 */
	private FreeLayout addRow(Context context, FreeLayout lastRow, int textRid) {
		FreeLayout row;
		if (lastRow == null) {
			row = (FreeLayout) contentLayout.addFreeView(new FreeLayout(context), MATCH_PARENT, 90);
		} else {
			row = (FreeLayout) contentLayout.addFreeView(new FreeLayout(context), MATCH_PARENT, 90, lastRow,
					new int[] { BELOW });
		}

		FreeTextView text = (FreeTextView) row.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT,
				new int[] { CENTER_VERTICAL });
		setMargin(text, ViewCaculate.getPadding(30.0F), 0, 0, 0);
		setFreeText(text, Gravity.CENTER_VERTICAL, ViewCaculate.getTextSize(18), Color.BLACK, context.getString(textRid));

		CustomImage arrowView = (CustomImage) row.addFreeView(new CustomImage(context, R.drawable.qbon_img_list_arrow), 30, 30,
				new int[] { CENTER_VERTICAL, ALIGN_PARENT_RIGHT });
		setMargin(arrowView, 0, 0, ViewCaculate.getPadding(24.0F), 0);

		View line = row.addFreeView(new View(context), MATCH_PARENT, 1, new int[] { ALIGN_PARENT_BOTTOM });
		line.setBackgroundResource(R.drawable.qbon_bg_list_border);
		return row;
	}
}
