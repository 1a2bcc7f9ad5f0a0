/*
 * Dialog that inflates a phone-bill layout and wires its cancel button to the base listener, which
 * dismisses it.
 */
package com.teltatro.sdk.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teltatro.sdk.R;

public class TeltatroPhoneBillDialog extends TeltatroBaseDialog {

	protected TeltatroPhoneBillDialog(Activity activity) {
		super(activity);
		
		LayoutInflater inflater = this.getLayoutInflater();
		View rootView = inflater.inflate(R.layout.teltatro__view_friday_payment_phonebill_ota, null);
		// The layout is inflated without a parent, and setView attaches it as the dialog's
		// content.
		setView(rootView);
		Button button = (Button) this.findViewById(R.id.button_ok);
		Button cancel = (Button) rootView.findViewById(R.id.button_cancel);
		cancel.setOnClickListener(onCancelClick);
		
	}
	
	
	private View.OnClickListener onSendClick(final EditText otaCode) {
		return null;
	}
}
