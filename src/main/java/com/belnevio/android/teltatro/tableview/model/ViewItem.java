/*
 * Wraps a view that already exists as a table row. The row is clickable by default, and
 * setClickable can turn that off.
 */
package com.belnevio.android.teltatro.tableview.model;

import android.view.View;

public class ViewItem implements IListItem {
    private View mView;
    private boolean mClickable = true;
    
    public ViewItem(View view) {
        mView = view;
    }

    @Override
    public boolean isClickable() {
        return mClickable;
    }
    
    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }
    
    public View getView() {
        return mView;
    }
}
