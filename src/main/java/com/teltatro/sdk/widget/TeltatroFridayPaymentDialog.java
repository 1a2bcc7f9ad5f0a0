/*
 * Payment dialog that its caller moves through three stages. The constructor shows the account
 * line, the title, and OK and cancel buttons bound to the caller's listeners, and blocks both
 * back-key and outside-touch cancel. onPayment switches to a loading state with no buttons.
 * onCompleted shows success or failure, optional result text and an OK button bound to a new
 * listener, and lets the back key cancel again. pressOk triggers the OK button from code.
 */
package com.teltatro.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltatro.sdk.R;

@SuppressLint("InflateParams")
public class TeltatroFridayPaymentDialog extends AlertDialog{
    /**************************************************
     * Local Variable
     **************************************************/
    
    private Activity mActivity;
    private View mDialogView, mLoading;
    private TextView mTextTitle, mTextContent, mTextAccount;
    private ImageView mIcon;
    private Button mButtonOk, mButtonCancel;


    /**************************************************
     * Class Methods
     **************************************************/
    private Activity getActivity() {
        return mActivity;
    }
    
    /**
     * Overloads AlertDialog's CharSequence setTitle, so a String argument goes to the layout's
     * title view, not the window title.
     */
    public void setTitle(String title) {
    	if (mTextTitle != null)
    		mTextTitle.setText(title);
    }
    
    public void setContent(String content) {
    	if (mTextContent != null)
    		mTextContent.setText(content);
    }

    public boolean pressOk() {
    	// performClick returns true only when a click listener is attached, and false also covers
    	// a missing button.
    	return mButtonOk != null? mButtonOk.performClick(): false;
    }


    /**************************************************
     * Constructor
     * @param activity
     * @param acc_message
     * @param okListener
     * @param cancelListener
     **************************************************/
    public TeltatroFridayPaymentDialog(Activity activity, String acc_message, 
            View.OnClickListener okListener, View.OnClickListener cancelListener) {
        super(activity);
        
        mActivity = activity;
        mDialogView = activity.getLayoutInflater().inflate(R.layout.teltatro__view_friday_payment, null);
        
        mTextTitle = (TextView) mDialogView.findViewById(R.id.text_view_friday_payment_title);
        mTextAccount = (TextView) mDialogView.findViewById(R.id.text_view_friday_payment_account);
        // A null or blank account message keeps whatever text the layout defines.
        if (acc_message != null && !acc_message.trim().equals("")) {
            mTextAccount.setText(acc_message);
        }
        
        mTextContent = (TextView) mDialogView.findViewById(R.id.text_view_friday_payment_text);
        mLoading = mDialogView.findViewById(R.id.view_loading);
        mLoading.setVisibility(View.GONE);
        
        mIcon = (ImageView) mDialogView.findViewById(R.id.img_view_friday_icon);
        
        mButtonOk = (Button) mDialogView.findViewById(R.id.button_ok);
        mButtonOk.setOnClickListener(okListener);
        
        mButtonCancel = (Button) mDialogView.findViewById(R.id.button_cancel);
        mButtonCancel.setOnClickListener(cancelListener);

        setView(mDialogView);
        // Back and outside touches are ignored until onCompleted makes the dialog cancelable
        // again.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
    
    public void onPayment() {
    	// getActivity returns the Activity given to the constructor; here it only resolves string
    	// resources.
    	setTitle(getActivity().getString(R.string.teltatro__payment));
    	mLoading.setVisibility(View.VISIBLE);
    	mIcon.setImageResource(R.drawable.ic_friday_app);
    	mButtonCancel.setVisibility(View.GONE);
    	mButtonOk.setVisibility(View.GONE);
    	mTextContent.setVisibility(View.GONE);
    }
    
    public void onCompleted(boolean isSuccess, String content, View.OnClickListener okListener) {
        // From now on the back key closes the dialog, but outside touches still do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    	setTitle(isSuccess? getActivity().getString(R.string.teltatro__pay_success): getActivity().getString(R.string.teltatro__pay_fail));
    	mLoading.setVisibility(View.GONE);
        // Blank content leaves the text view as it was, which is hidden if onPayment ran.
        if (content != null && !content.trim().equals("")) {
            mTextContent.setVisibility(View.VISIBLE);
            mTextContent.setText(content);
        }
    	mTextAccount.setVisibility(View.GONE);
    	mButtonOk.setVisibility(View.VISIBLE);
    	// Replaces the constructor's OK listener, so a press after completion runs okListener
    	// instead.
    	mButtonOk.setOnClickListener(okListener);
    }
}
