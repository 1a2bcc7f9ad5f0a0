package com.teltatro.lib.listener.edittext;

import android.text.method.ReplacementTransformationMethod;

import com.teltatro.lib.module.config.HrLetterStatus;

/**
 * Shows the English letters of a field in one case without changing the stored text: Uppercase
 * shows a-z as A-Z, Lowercase shows A-Z as a-z, Normal shows the text as typed.
 */
public class LetterTransformation extends ReplacementTransformationMethod {

    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static final char[] NONE = new char[0];

    private final HrLetterStatus mStatus;

    public LetterTransformation(HrLetterStatus status) {
        mStatus = status;
    }

    @Override
    protected char[] getOriginal() {
        switch (mStatus) {
            case Uppercase:
                return LOWER;
            case Lowercase:
                return UPPER;
            default:
                return NONE;
        }
    }

    @Override
    protected char[] getReplacement() {
        switch (mStatus) {
            case Uppercase:
                return UPPER;
            case Lowercase:
                return LOWER;
            default:
                return NONE;
        }
    }
}
