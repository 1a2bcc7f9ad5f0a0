/*
 * Tracks at most one checked key for a list adapter and refreshes that adapter whenever the check
 * changes. putCheck toggles: the same key clears it and a different key replaces it.
 */
package com.belnevio.android.teltatro.manage;

import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import com.belnevio.android.teltatro.util.content.StringUtil;

public class SingleCheckedHelper {

    Object mAdapter;
    /**
     * The single checked key; null means nothing is checked.
     */
    String mCheckKey = null;

    /**
     * Leaves mAdapter null, so singleCheckedChanged then notifies nothing.
     */
    public SingleCheckedHelper() {

    }

    public SingleCheckedHelper(BaseAdapter adapter) {
        mAdapter = adapter;
    }

    public SingleCheckedHelper(BaseExpandableListAdapter expandAdapter) {
        mAdapter = expandAdapter;
    }

    public void clearCheck() {
        mCheckKey = null;

    }

    public void putCheck(String pkgname) {

        // Checking the key that is already checked unchecks it, e.g. putCheck("a") twice leaves
        // nothing checked.
        if (StringUtil.nullToString(mCheckKey).equals(pkgname) == true) {
            mCheckKey = null;
        } else {
            mCheckKey = pkgname;
        }
        singleCheckedChanged();
    }

    /**
     * Returns false whenever either the stored key or checkKey is null.
     */
    public boolean isChecked(String checkKey) {
        boolean ret = false;
        if (mCheckKey != null) {
            if (checkKey != null) {
                String str = String.valueOf(checkKey);
                if (mCheckKey.equals(str))
                    ret = true;
            }
        }
        return ret;
    }

    /**
     * Only BaseAdapter and BaseExpandableListAdapter get notified; any other adapter is ignored.
     */
    public void singleCheckedChanged() {
        if (mAdapter instanceof BaseAdapter) {
            ((BaseAdapter) mAdapter).notifyDataSetChanged();
        } else if (mAdapter instanceof BaseExpandableListAdapter) {
            ((BaseExpandableListAdapter) mAdapter).notifyDataSetChanged();
        }
    }
}
