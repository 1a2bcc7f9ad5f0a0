/*
 * A small layout holding a single 50x50 close icon, vertically centred, taken from the current
 * style set. No background is set because the resource id passed up is 0.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;

import com.teltatro.qbonsdk.style.StyleSet;
import com.teltatro.qbonsdk.style.StyleSetCreator;
import com.teltatro.qbonsdk.view.CustomImage;

public class CloseLayout extends CustomFreeLayout {

    public CloseLayout(Context context) {
        super(context, 0);
        StyleSet styleSet = StyleSetCreator.createStyleSet();

        addFreeView(new CustomImage(context, styleSet.getButtonNavCloseDrawableId()), 50, 50,
                new int[]{CENTER_VERTICAL});
    }
}
