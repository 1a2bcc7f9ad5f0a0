/*
 * Supplies the default widget theme. Each getter either parses a fixed hex color string into an
 * ARGB int with Color.parseColor or returns a generated drawable resource id. StyleSetCreator
 * picks this class for the DEFAULT style and for any style other than WHITE.
 */
package com.teltatro.qbonsdk.style;

import android.graphics.Color;

import com.teltatro.qbonsdk.R;

public class DefaultStyleSet implements StyleSet{
	@Override
	public int getTitleColor() {
		// Color.parseColor gives a six-digit string full opacity, so this yields 0xFFFFFFFF.
		return Color.parseColor("#ffffff");
	}

	@Override
	public int getBgColor() {
		return Color.parseColor("#e8534f");
	}

	@Override
	public int getPopUpButtonBgColor() {
		return Color.parseColor("#ffffff");
	}

	@Override
	public int getPopUpDividerDrawableId() {
		// These ids come from the generated R class, so renaming a drawable resource breaks
		// compilation here.
		return R.drawable.qbon_popupsdk_border;
	}

	@Override
	public int getButtonNavCloseDrawableId() {
		return R.drawable.qbon_btn_nav_close;
	}

	@Override
	public int getTabBgRightNormalDrawableId() {
		// Tabs use separate right and left background drawables for the normal and selected
		// states, four ids in all.
		return R.drawable.qbon_btn_label_right;
	}

	@Override
	public int getTabBgLeftNormalDrawableId() {
		return R.drawable.qbon_btn_label_left;
	}

	@Override
	public int getTabTitleNormalColor() {
		return Color.parseColor("#e8534f");
	}

	@Override
	public int getTabBgRightSelectedDrawableId() {
		return R.drawable.qbon_btn_label_right_on;
	}

	@Override
	public int getTabBgLeftSelectedDrawableId() {
		return R.drawable.qbon_btn_label_left_on;
	}

	@Override
	public int getTabTitleSelectedColor() {
		return Color.parseColor("#ffffff");
	}

	@Override
	public int getTabBgColor() {
		return Color.parseColor("#aaaaaa");
	}

	@Override
	public int getOfferStatusBgColor() {
		return Color.parseColor("#ffffff");
	}

	@Override
	public int getOfferCornerDrawableId() {
		return R.drawable.qbon_bg_list_wallet;
	}

	@Override
	public int getButtonNavBackDrawableId() {
		return R.drawable.qbon_btn_nav_prev;
	}

	@Override
	public int getTimerColor() {
		return Color.parseColor("#e8534f");
	}

	@Override
	public int getOfferDetailBgColor() {
		return Color.parseColor("#f3f3f3");
	}

	@Override
	public int getDividerColor() {
		return Color.parseColor("#e8534f");
	}

	@Override
	public int getEmptyQbonDrawableId() {
		return R.drawable.qbon_bg_list_default;
	}

	@Override
	public int getEmptyQbonTextColor() {
		return Color.parseColor("#ffffff");
	}
}
