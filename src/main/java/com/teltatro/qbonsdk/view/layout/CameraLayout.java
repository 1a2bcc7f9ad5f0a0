/*
 * Full-screen camera screen with only a title bar over it. The three BaseLayout hooks are
 * overridden as no-ops, so the base constructor builds nothing. This constructor adds the camera
 * view first and then the base title bar, so contentLayout and baseMenuLayout stay null here.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.view.CameraView;

public class CameraLayout extends BaseLayout {

    public CameraView cameraView;

    public CameraLayout(Context context) {
        super(context);

        cameraView = (CameraView) addFreeView(new CameraView(context), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The overridden setTitle does nothing, so the base version must be called explicitly. It
        // runs after the camera view is added, which puts the title bar later in the child order.
        super.setTitle(context);
        titleText.setText(context.getString(R.string.qbon_share_facebook_photo_title_text));
    }

    @Override
    protected void setTitle(Context context) {
        // do nothing.
    }

    @Override
    protected void setMenu(Context context) {
        // do nothing.
    }

    @Override
    protected void setContentLayout(Context context) {
        // do nothing.
    }

}
