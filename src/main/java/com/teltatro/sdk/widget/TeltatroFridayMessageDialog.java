/*
 * Message dialog with a custom title, message text and at most one visible button. The constructor
 * inflates the layout with both buttons hidden. Callers then set the title and message, and call
 * setOneButton to reveal the cancel button, which dismisses the dialog through the base listener.
 */
package com.teltatro.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltatro.sdk.R;

/**
 * TeltatroFridayMessageDialog 顯示訊息對話框
 */
public class TeltatroFridayMessageDialog extends TeltatroBaseDialog {

    /**************************************************
     * Local Variable
     **************************************************/
    private final Context mContext;
    private TextView mTxtMessage, mTitle;
    private Button mBtnOk, mBtnCancel;

    /**************************************************
     * Constructor
     **************************************************/
    public TeltatroFridayMessageDialog(Context context) {
        super(context);
        mContext = context;
        setLayout();
    }

    /**************************************************
     * Class Methods
     **************************************************/
    @Override
    public void setTitle(int resId) {
        // Resolves the resource and routes to the String overload, so the text goes to the
        // layout's title view rather than the window title AlertDialog would use.
        final String title = mContext.getString(resId);
        setTitle(title);
    }

    public void setTitle(String title) {
        // A null title is ignored and the previous text stays in place.
        if (mTitle != null && title != null) {
            mTitle.setText(title);
        }
    }

    public void setMessage(int resId) {
        final String message = mContext.getString(resId);
        setMessage(message);
    }

    public void setMessage(String text) {
        // Same rule as for the title: null leaves the current text.
        if (mTxtMessage != null && text != null) {
            mTxtMessage.setText(text);
        }
    }

    public void setOneButton(int resId) {
        final String resText = mContext.getString(resId);
        setOneButton(resText);
    }

    public void setOneButton(String string) {
        // The cancel button is reused as the single button, so pressing it dismisses the dialog
        // whatever its label says.
        mBtnCancel.setText(string);
        mBtnCancel.setVisibility(View.VISIBLE);
    }

    /**************************************************
     * Set Layout
     **************************************************/
    @SuppressLint("InflateParams")
    private void setLayout() {
        // Set View
        LayoutInflater inflater = getLayoutInflater();
        View rootView = inflater.inflate(R.layout.teltatro__view_friday_dialog_message, null);
        mTitle = (TextView) rootView.findViewById(R.id.text_view_friday_message_title);
        mTxtMessage = (TextView) rootView.findViewById(R.id.text_view_friday_message_text);
        mBtnOk = (Button) rootView.findViewById(R.id.button_ok);
        // The OK button is hidden here, and nothing in this class shows it again.
        mBtnOk.setVisibility(View.GONE);
        mBtnCancel = (Button) rootView.findViewById(R.id.button_cancel);
        mBtnCancel.setOnClickListener(onCancelClick);
        mBtnCancel.setVisibility(View.GONE);

        setView(rootView);
    }

}
