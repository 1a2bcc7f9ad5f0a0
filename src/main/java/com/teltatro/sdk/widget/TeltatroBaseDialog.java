/*
 * Base for the SDK's dialogs: an AlertDialog that forwards its three constructors and supplies a
 * shared listener that subclasses attach to their cancel buttons.
 */
package com.teltatro.sdk.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public abstract class TeltatroBaseDialog extends AlertDialog {

	protected TeltatroBaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	protected TeltatroBaseDialog(Context context) {
		super(context);
	}

	protected TeltatroBaseDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * Closes the dialog and does nothing else.
	 */
	protected View.OnClickListener onCancelClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
}
