/*
 * A table row with a title, an optional summary and a toggle button. The constructor resolves the
 * strings at once, and getView inflates a fresh row on each call, applying the stored tag,
 * listener and checked state. The row never reports itself as clickable; the toggle handles input
 * instead.
 */
package com.belnevio.android.teltatro.tableview.model;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.teltatro.sdk.R;

public class ToggleItem implements IListItem {

    private Context mContext;
    private String mTitle;
    private String mSubtitle;
    /**
     * No code changes this field, so isClickable always returns false.
     */
    private boolean mClickable = false;
    private CompoundButton.OnCheckedChangeListener onCheckListener;
    /**
     * Set as the toggle's tag so one shared listener can tell rows apart.
     */
    private int mTagId;
    private View mView;
    /**
     * Holds only the initial state. Toggling never updates it, so a later getView shows the
     * constructor's value again.
     */
    private boolean mIsChecked;

    /**
     * _title is required because it is resolved at once. A null _subtitle hides the summary line.
     */
    public ToggleItem(Context _context, int _title, Integer _subtitle, int _tagId,
            CompoundButton.OnCheckedChangeListener _onCheckListener, boolean _isChecked) {
        mContext = _context;
        mTitle = mContext.getResources().getString(_title);
        if (_subtitle != null) {
            mSubtitle = mContext.getResources().getString(_subtitle.intValue());
        }
        onCheckListener = _onCheckListener;
        mTagId = _tagId;
        mIsChecked = _isChecked;
    }

    @Override
    public boolean isClickable() {
        return mClickable;
    }

    public View getView() {
        // Each call inflates a new row and keeps only the latest one in mView.
        mView = View.inflate(mContext, R.layout.a_nd_toggle_item, null);
        ToggleButton toggle = (ToggleButton) mView.findViewById(R.id.toggle_button);
        toggle.setTag(mTagId);
        // The listener is attached before setChecked, so if mIsChecked differs from the layout's
        // initial state, the listener is called during getView.
        toggle.setOnCheckedChangeListener(onCheckListener);
        toggle.setChecked(mIsChecked);
        ((TextView) mView.findViewById(R.id.title)).setText(mTitle);
        if (mSubtitle != null) {
            ((TextView) mView.findViewById(R.id.summary)).setText(mSubtitle);
        } else {
            ((TextView) mView.findViewById(R.id.summary)).setVisibility(View.GONE);
        }
        return mView;
    }
}
