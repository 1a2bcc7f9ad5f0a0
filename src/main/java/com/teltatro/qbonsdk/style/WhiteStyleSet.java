/*
 * Supplies the WHITE widget theme, which StyleSetCreator returns for Style.WHITE. It mirrors
 * DefaultStyleSet getter by getter, with other hex colors and drawables suffixed _ws.
 */
package com.teltatro.qbonsdk.style;

import android.graphics.Color;

import com.teltatro.qbonsdk.R;

public class WhiteStyleSet implements StyleSet{
	@Override
	public int getTitleColor() {
		// Each call parses the string again, and "#000000" becomes the opaque int 0xFF000000.
		return Color.parseColor("#000000");
	}

	@Override
	public int getBgColor() {
		return Color.parseColor("#ffffff");
	}

	@Override
	public int getPopUpButtonBgColor() {
		return Color.parseColor("#eeeeee");
	}

	@Override
	public int getPopUpDividerDrawableId() {
		// Every drawable here is the _ws variant of the one DefaultStyleSet returns, so both
		// resource sets must exist.
		return R.drawable.qbon_popupsdk_border_ws;
	}

	@Override
	public int getButtonNavCloseDrawableId() {
		return R.drawable.qbon_btn_nav_close_ws;
	}

	@Override
	public int getTabBgRightNormalDrawableId() {
		return R.drawable.qbon_btn_label_right_ws;
	}

	@Override
	public int getTabBgLeftNormalDrawableId() {
		return R.drawable.qbon_btn_label_left_ws;
	}

	@Override
	public int getTabTitleNormalColor() {
		return Color.parseColor("#959595");
	}

	@Override
	public int getTabBgRightSelectedDrawableId() {
		return R.drawable.qbon_btn_label_right_on_ws;
	}

	@Override
	public int getTabBgLeftSelectedDrawableId() {
		return R.drawable.qbon_btn_label_left_on_ws;
	}

	@Override
	public int getTabTitleSelectedColor() {
		// Among the colors, only this one matches the value in DefaultStyleSet.
		return Color.parseColor("#ffffff");
	}

	@Override
	public int getTabBgColor() {
		return Color.parseColor("#d9d9d9");
	}

	@Override
	public int getOfferStatusBgColor() {
		return Color.parseColor("#eeeeee");
	}

	@Override
	public int getOfferCornerDrawableId() {
		return R.drawable.qbon_bg_list_wallet_ws;
	}

	@Override
	public int getButtonNavBackDrawableId() {
		return R.drawable.qbon_btn_nav_prev_ws;
	}

	@Override
	public int getTimerColor() {
		return Color.parseColor("#a9a9a9");
	}

	@Override
	public int getOfferDetailBgColor() {
		return Color.parseColor("#ffffff");
	}

	@Override
	public int getDividerColor() {
		return Color.parseColor("#d9d9d9");
	}

	@Override
	public int getEmptyQbonDrawableId() {
		return R.drawable.qbon_bg_list_default_ws;
	}

	@Override
	public int getEmptyQbonTextColor() {
		// This is the same gray as getTabTitleNormalColor, so changing only one of them makes the
		// two differ.
		return Color.parseColor("#959595");
	}
}
