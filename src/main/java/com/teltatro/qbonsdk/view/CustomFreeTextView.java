/*
 * A text view implementing ICustomSet, so ViewUtil.setCustom can give it a decoded background and
 * an optional press background. A rid of 0 loads nothing and leaves both drawables null.
 * destroyDrawable recycles both bitmaps, and after that the view must not be drawn with them.
 */
package com.teltatro.qbonsdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.teltatro.qbonsdk.util.ViewUtil;

public class CustomFreeTextView extends FreeTextView implements ICustomSet {

	private Drawable drawable;
	private Drawable pressDrawable;

	public CustomFreeTextView(Context context, int rid) {
		super(context);
		if (rid != 0) {
			// Passing 0 as the press id installs no touch listener, so the background never
			// changes on touch.
			ViewUtil.setCustom(this, context, rid, 0);
		}
	}

	public CustomFreeTextView(Context context, int rid, int pressRid) {
		super(context);
		if (rid != 0) {
			ViewUtil.setCustom(this, context, rid, pressRid);
		}

	}

	public void destroyDrawable() {
		ViewUtil.recycle(drawable);
		ViewUtil.recycle(pressDrawable);
	}

	public void setPressDrawable(Drawable pressDrawable) {
		this.pressDrawable = pressDrawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public View getView() {
		return this;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public Drawable getPressDrawable() {
		return pressDrawable;
	}
}
