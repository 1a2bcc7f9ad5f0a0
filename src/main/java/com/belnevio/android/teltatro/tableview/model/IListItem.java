package com.belnevio.android.teltatro.tableview.model;

/**
 * Contract for table rows: each row reports whether it reacts to clicks.
 */
public interface IListItem {
    public boolean isClickable();
}
