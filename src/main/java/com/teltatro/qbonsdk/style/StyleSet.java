package com.teltatro.qbonsdk.style;

/**
 * Colours (ARGB ints) and drawable resource ids of one theme. StyleSetCreator picks the
 * implementation from ParamsSetting.widgetStyle.
 */
public interface StyleSet {

	int getTitleColor();

	int getBgColor();

	int getPopUpButtonBgColor();

	int getPopUpDividerDrawableId();

	int getButtonNavCloseDrawableId();

	int getTabBgRightNormalDrawableId();

	int getTabBgLeftNormalDrawableId();

	int getTabTitleNormalColor();

	int getTabBgRightSelectedDrawableId();

	int getTabBgLeftSelectedDrawableId();

	int getTabTitleSelectedColor();

	int getTabBgColor();

	/** Background of the status area at the right of a list row. */
	int getOfferStatusBgColor();

	/** Background drawable of a wallet row's status area. */
	int getOfferCornerDrawableId();

	int getButtonNavBackDrawableId();

	int getTimerColor();

	int getOfferDetailBgColor();

	int getDividerColor();

	int getEmptyQbonDrawableId();

	int getEmptyQbonTextColor();
}
