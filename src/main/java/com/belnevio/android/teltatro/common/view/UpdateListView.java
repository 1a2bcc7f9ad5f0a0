package com.belnevio.android.teltatro.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of the apps with updates on the upgrade screen, declared in its layout.
 */
public class UpdateListView extends ListView {

    public UpdateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
