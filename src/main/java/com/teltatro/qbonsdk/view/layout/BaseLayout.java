/*
 * Base screen frame that most SDK layouts extend. The constructor applies the style set's
 * background color, then calls the overridable setTitle, setContentLayout and setMenu in that
 * order. The order matters because contentLayout is positioned below titleLayout and above
 * menuHeightLayout, so both anchors must already exist when it is added. Subclasses fill
 * contentLayout and read the public title, back and menu views.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.teltatro.qbonsdk.style.StyleSet;
import com.teltatro.qbonsdk.style.StyleSetCreator;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.CustomImage;
import com.teltatro.qbonsdk.view.FreeTextView;

public abstract class BaseLayout extends CustomFreeLayout {

    /**
     * Field initializers run after the superclass constructor but before this constructor's body,
     * so styleSet is ready when the body calls setTitle and the others.
     */
    private StyleSet styleSet = StyleSetCreator.createStyleSet();

    public CustomImage backImage;
    public FreeLayout backLayout;
    public FreeTextView titleText;

    public FreeLayout menuHeightLayout;
    public CustomFreeLayout baseMenuLayout;
    protected CustomFreeLayout titleLayout;
    protected CustomFreeLayout contentLayout;

    public BaseLayout(Context context) {
        super(context, 0);

        setBackgroundColor(styleSet.getBgColor());
        setFreeLayoutFF();

        setTitle(context);
        setContentLayout(context);
        setMenu(context);
    }

    protected void setTitle(Context context) {
        // Title bar 90 high. titleText is centred in it, and a back arrow sits at the left.
        titleLayout = (CustomFreeLayout) addFreeView(new CustomFreeLayout(context, 0), MATCH_PARENT, 90);
        titleLayout.setBackgroundColor(styleSet.getBgColor());
        // -2 is the Android value of WRAP_CONTENT for the height. Together with single-line mode
        // and end ellipsis, a long title is cut off with "..." inside the fixed 400 width.
        titleText = (FreeTextView) titleLayout.addFreeView(new FreeTextView(context), 400, -2, new int[]{CENTER_IN_PARENT});
        setFreeText(titleText, Gravity.CENTER, ViewCaculate.getTextSize(20), styleSet.getTitleColor(), "");
        titleText.getPaint().setFakeBoldText(true);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        backImage = (CustomImage) titleLayout.addFreeView(new CustomImage(context, styleSet.getButtonNavBackDrawableId()), 24, 90, new int[]{CENTER_VERTICAL});
        setMargin(backImage, ViewCaculate.getPadding(30.0F), 0, 0, 0);
        // An empty 50x90 view that overlaps the back arrow's area at the left edge.
        // CustomWebLayout anchors its wider title to the right of this view.
        backLayout = (FreeLayout) titleLayout.addFreeView(new FreeLayout(context), 50, 90, new int[]{CENTER_VERTICAL});
        setMargin(backLayout, ViewCaculate.getPadding(10.0F), 0, 0, 0);
    }

    protected void setMenu(Context context) {
        // Bottom menu strip, 115 high, hidden by default. Subclasses that want a menu must make it
        // visible themselves.
        baseMenuLayout = (CustomFreeLayout) addFreeView(new CustomFreeLayout(context, 0), MATCH_PARENT, 115
                , new int[]{ALIGN_PARENT_BOTTOM});
        baseMenuLayout.setBackgroundColor(Color.TRANSPARENT);
        baseMenuLayout.setVisibility(View.GONE);
    }

    protected void setContentLayout(Context context) {
        // Invisible 100-high placeholder at the bottom, hidden by default. It exists as the ABOVE
        // anchor that bounds contentLayout's lower edge.
        menuHeightLayout = (FreeLayout) addFreeView(new FreeLayout(context), MATCH_PARENT, 100, new int[]{ALIGN_PARENT_BOTTOM});
        menuHeightLayout.setBackgroundColor(Color.TRANSPARENT);
        menuHeightLayout.setVisibility(View.GONE);

        contentLayout = (CustomFreeLayout) addFreeView(new CustomFreeLayout(context, 0), MATCH_PARENT, MATCH_PARENT
                , titleLayout, new int[]{BELOW}, menuHeightLayout, new int[]{ABOVE});
    }
}
