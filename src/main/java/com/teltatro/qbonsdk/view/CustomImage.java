/*
 * An ImageView implementing ICustomSet. ViewUtil.setCustom places the decoded images as the view
 * background, not the image content. The getDrawable method here overrides ImageView's own, so
 * callers receive the stored normal background, or null when rid is 0. destroyDrawable recycles
 * both stored bitmaps.
 */
package com.teltatro.qbonsdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.teltatro.qbonsdk.util.ViewUtil;

/**
 * 自定義圖片,可設定按下時的背景
 */
public class CustomImage extends ImageView implements ICustomSet {

	private Drawable drawable;
	private Drawable pressDrawable;

	public CustomImage(Context context, int rid) {
		super(context);
		if (rid != 0) {
			ViewUtil.setCustom(this, context, rid, 0);
		}
	}

	public CustomImage(Context context, int rid, int pressRid) {
		super(context);
		if (rid != 0) {
			ViewUtil.setCustom(this, context, rid, pressRid);
		}

	}

	/**
	 * Both bitmaps were decoded only for this view, so recycling them here releases their memory.
	 * The view must not be drawn afterwards.
	 */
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
