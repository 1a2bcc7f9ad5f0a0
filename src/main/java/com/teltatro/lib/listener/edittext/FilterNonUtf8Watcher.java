/*
 * Rejects edits that leave multi-byte UTF-8 characters in an EditText by removing the characters
 * just added. beforeTextChanged saves the prior text, and afterTextChanged compares it with the
 * new text to find how many characters were added and where to cut. The static builder is the only
 * way to create and attach an instance.
 */
package com.teltatro.lib.listener.edittext;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

public class FilterNonUtf8Watcher implements TextWatcher {
    private EditText mEditText;
    private String mOriString;
    private String mCurrentChar;
    private String mNewString;

    public static void builder(EditText editText) {
        FilterNonUtf8Watcher instance = new FilterNonUtf8Watcher(editText);
        editText.addTextChangedListener(instance);

    }

    private FilterNonUtf8Watcher(EditText editText) {
        this.mOriString = "";
        this.mCurrentChar = "";
        this.mNewString = "";

        if (editText == null) {
            throw new ExceptionInInitializerError("EditText is nullable");
        }
        this.mEditText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {

        // The equality check ends the nested callbacks that setText fires: beforeTextChanged then
        // saves the text being set, so the afterTextChanged that follows sees no change.
        if (!mOriString.equals(s.toString())) {
            String tempString = s.toString();
            int selectPosition = mEditText.getSelectionStart();
            // Example: "ab" becomes "ab中文" with the cursor at 4, so the count is 2, delete(2, 4)
            // restores "ab" and the cursor goes back to 2.
            int increseCount = tempString.length() - mOriString.length();
            String temp = tempString.substring(0, Math.max(increseCount, 0));
            if (isUtf8(tempString)) {
                // Removes that many characters just before the cursor.
                s.delete(selectPosition - increseCount,
                        selectPosition);
                mEditText.setText(s);
                mEditText.setSelection(selectPosition - increseCount);
            } else {
                mEditText.setText(tempString);
                mEditText.setSelection(selectPosition);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        mOriString = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mCurrentChar = s.toString().substring(start, start + count);
    }

    // True when the text contains characters encoded in more than one byte
    private boolean isUtf8(String sInput) {
        boolean isHaveNonUtf8Char = false;
        try {
            // UTF-8 uses one byte per ASCII character, so a longer byte array means some character
            // took several bytes; "中" is one char but three bytes.
            byte[] bytes = sInput.getBytes("UTF-8");
            if (bytes.length != sInput.length()) {
                isHaveNonUtf8Char = true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return isHaveNonUtf8Char;
    }
}
