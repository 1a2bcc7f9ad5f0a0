package com.belnevio.android.teltatro.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Keyword box of the search bar, declared in the search layout. The matches are fetched and shown
 * by SearchActivity in its own list.
 */
public class MyAutoCompleteTextView extends AutoCompleteTextView {

	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
