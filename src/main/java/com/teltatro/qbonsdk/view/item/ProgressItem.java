package com.teltatro.qbonsdk.view.item;

import android.content.Context;
import android.widget.ProgressBar;

import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.layout.FreeLayout;

/**
 * List footer shown while the next page of the list loads: a spinner centred in a 100-high row.
 */
public class ProgressItem extends FreeLayout {

	public ProgressItem(Context context) {
		super(context);

		ProgressBar progressBar = (ProgressBar) addFreeView(new ProgressBar(context), 60, 60,
				new int[] { CENTER_HORIZONTAL });
		setMargin(progressBar, 0, ViewCaculate.getPadding(20.0F), 0, ViewCaculate.getPadding(20.0F));
	}
}
