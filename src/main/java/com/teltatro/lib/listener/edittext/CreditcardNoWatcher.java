/*
 * Links one card-number EditText to its neighbours so focus moves on once four characters are
 * typed and moves back when delete is pressed in an empty field. The constructor registers the
 * instance as both text and key listener on its own field, so each field in the chain gets its own
 * watcher, and a null neighbour marks an end of the chain.
 */
package com.teltatro.lib.listener.edittext;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.teltatro.lib.utils.HrReg;

public class CreditcardNoWatcher implements TextWatcher, View.OnKeyListener {

    private EditText mCurrentEditText;
    private EditText mPreEditText;
    private EditText mNextEditText;

    /**
     * Needs exactly four characters before HrReg.isCreditcardNo is asked; any other length gives
     * false.
     */
    public boolean isVerified() {
        boolean isNumber = false;
        if (mCurrentEditText != null) {
            if (mCurrentEditText.length() == 4) {
                isNumber = HrReg.isCreditcardNo(mCurrentEditText.getText().toString());
            }
        }
        return isNumber;
    }

    public String getText() {
        return mCurrentEditText.getText().toString();
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        // Four or more, so pasting "12345" also jumps on; the last field has no next and keeps
        // focus.
        if (mCurrentEditText.length() >= 4) {
            if (mNextEditText != null) {
                mNextEditText.requestFocus();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public CreditcardNoWatcher(EditText editText, EditText preEdi, EditText nextEdi) {
        this.mCurrentEditText = editText;
        this.mCurrentEditText.addTextChangedListener(this);
        this.mCurrentEditText.setOnKeyListener(this);
        this.mPreEditText = preEdi;
        this.mNextEditText = nextEdi;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The key listener sees the key before the field deletes, so with "12" two deletes clear
        // it and a third moves focus back; returning false lets the field still handle every key.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
            if (mCurrentEditText != null && mPreEditText != null) {
                if (mCurrentEditText.length() == 0) {
                    mPreEditText.requestFocus();
                }
            }
        } else {
            if (mCurrentEditText.length() >= 4) {
            }
        }
        return false;
    }
}
