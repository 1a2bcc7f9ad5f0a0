package com.teltatro.qbonsdk.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Base of the SDK's popups: a Dialog without a title bar, whose content and window size the
 * subclass or caller sets.
 */
public class QbonPopupDialog extends Dialog {

	public QbonPopupDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
