package com.teltatro.qbonsdk.view;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A view that keeps its normal and pressed background drawables, so ViewUtil can swap them on touch
 * and BaseFragment can recycle them when the page is torn down.
 */
public interface ICustomSet {

	View getView();

	void setDrawable(Drawable drawable);

	void setPressDrawable(Drawable pressDrawable);

	Drawable getDrawable();

	Drawable getPressDrawable();

	/** Recycles both drawables; call only once the view is no longer shown. */
	void destroyDrawable();
}
