/*
 * A FreeLayout that can hold a normal and a pressed background drawable, exposed through
 * ICustomSet. ViewUtil.setCustom applies the backgrounds from resource ids. The held drawables are
 * handed to ViewUtil.recycle when they are replaced or destroyed.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.teltatro.qbonsdk.util.ViewUtil;
import com.teltatro.qbonsdk.view.ICustomSet;

public class CustomFreeLayout extends FreeLayout implements ICustomSet {

    private Drawable drawable;
    private Drawable pressDrawable;


    public CustomFreeLayout(Context context, int rid) {
        super(context);
        // A resource id of 0 skips background setup entirely, leaving the layout with no custom
        // background. Many callers pass 0 for that reason.
        if (rid != 0) {
            ViewUtil.setCustom(this, context, rid, 0);
        }
    }


    public CustomFreeLayout(Context context, int rid, int pressRid) {
        super(context);
        if (rid != 0) {
            ViewUtil.setCustom(this, context, rid, pressRid);
        }
    }


    public void setBackgroundRid(Context context, int rid, int pressRid) {
        // The old drawables are recycled before new ones are applied. Unlike the constructors,
        // this method does not check for a zero rid.
        destroyDrawable();
        ViewUtil.setCustom(this, context, rid, pressRid);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void setPressDrawable(Drawable pressDrawable) {
        this.pressDrawable = pressDrawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public Drawable getPressDrawable() {
        return pressDrawable;
    }

    @Override
    public void destroyDrawable() {
        // The fields still refer to the recycled drawables afterwards, because neither is reset
        // here.
        ViewUtil.recycle(drawable);
        ViewUtil.recycle(pressDrawable);
    }

}
