/*
 * Dialog for typing or scanning a code before paying. The constructor inflates the layout and
 * stores the Activity. The scan button starts the capture screen for a result and dismisses the
 * dialog, while OK hands the typed code to the hosting payment Activity. onLoading and
 * onStopLoading swap the form for a loading view. getRequestIntent and getCaptureCode write and
 * read the code under the same extra key, so an Intent built by one is read back by the other.
 */
package com.teltatro.sdk.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.teltatro.sdk.TeltatroCaptureActivity;
import com.teltatro.sdk.TeltatroPaymentActivity;
import com.teltatro.sdk.R;
import com.teltatro.sdk.module.ConfValue;

public class TeltatroFridayCodeDialog extends TeltatroBaseDialog {
	
	
	
	  /**************************************************
     * Class Methods
     **************************************************/
	
	public void setCode(String code) {
		// Null-guarded, so the call does nothing when the input view was not found.
		if (mEditCode != null) {
			mEditCode.setText(code);
		}
	}
	
	public String getCode() {
		// Returns an empty string rather than null, so callers such as the OK handler can call
		// isEmpty directly.
		return mEditCode != null? mEditCode.getText().toString(): "";
	}

	/**
     * Constructor
     * @param activity
     */
    public TeltatroFridayCodeDialog(Activity activity) {
        super(activity);
        setLayout(activity);
    }


    public TeltatroFridayCodeDialog(Activity activity, String code) {
        super(activity);
        setLayout(activity);
        // setCode must come after setLayout; before it mEditCode is null and the code would be
        // silently dropped.
        setCode(code);
    }
    
    
    public void onLoading() {
		if (mLoading != null)
			mLoading.setVisibility(View.VISIBLE);
		if (mMain != null)
			mMain.setVisibility(View.GONE);
    }
    
    public void onStopLoading() {
		if (mLoading != null)
			mLoading.setVisibility(View.GONE);
		if (mMain != null)
			mMain.setVisibility(View.VISIBLE);
    }
    
    
    /**************************************************
     * Local Variable
     **************************************************/
    private EditText mEditCode;
    private View mLoading;
    private View mMain;
    private Activity mActivity;

    /**************************************************
     * Set Layout
     **************************************************/
    private void setLayout(Activity activity) {

    	// Kept for the click handlers, which need an Activity to start the capture screen and to
    	// reach doSvnPayment.
    	mActivity = activity;
    	
        // Set View
        LayoutInflater inflater = getLayoutInflater();
        View rootView = inflater.inflate(R.layout.teltatro__view_friday_dialog_friday_card, null);
        
        mEditCode = (EditText) rootView.findViewById(R.id.edit_view_friday_card_input);
        mLoading = rootView.findViewById(R.id.view_loading);
        mMain = rootView.findViewById(R.id.view_friday_card_main);
        
        Button scan = (Button) rootView.findViewById(R.id.btn_view_friday_card_qrcode);
        Button ok = (Button) rootView.findViewById(R.id.button_ok);
        Button cancel = (Button) rootView.findViewById(R.id.button_cancel);
        
        scan.setOnClickListener(onScanClick);
        ok.setOnClickListener(onOkClick);
        cancel.setOnClickListener(onCancelClick);

        setView(rootView);
        // Outside touches do not close the dialog. Cancel, scan or the back key still can, and OK
        // leaves it open.
        setCanceledOnTouchOutside(false);
    }
    
    private View.OnClickListener onScanClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mActivity, TeltatroCaptureActivity.class);
			mActivity.startActivityForResult(intent, ConfValue.REQUEST_CAPTURE);
			// Dismissed after the capture screen starts; the scanned code returns to the Activity
			// through its result, not to this dialog.
			dismiss();
		}
	};
	
	private View.OnClickListener onOkClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// OK does nothing unless the host is a TeltatroPaymentActivity; an empty code shows a
			// toast instead of paying.
			if (mActivity != null && mActivity instanceof TeltatroPaymentActivity) {
				if (getCode().isEmpty()) {
					Toast.makeText(mActivity, "序號欄位不可為空", Toast.LENGTH_LONG).show();
				} else {
					((TeltatroPaymentActivity) mActivity).doSvnPayment(getCode());
				}
			}
		}
	};
	
    public static final Intent getRequestIntent(Intent intent, String code) {
    	// A null argument gets a fresh Intent, so the caller always receives a non-null Intent
    	// carrying the code.
    	if (intent == null) intent = new Intent();
    	intent.putExtra("capture_code", code);
    	return intent;
    }
    
    public static final String getCaptureCode(Intent data) {
    	// Defaults to an empty string, so a null Intent and a missing extra both give "".
    	String code = "";
    	if (data != null) {
    		String temp = data.getStringExtra("capture_code");
			if (temp != null)
				code = temp;
    	}
    	return code;
    }
}
