/*
 * Behaves exactly like its parent, except that it sets SOLOMO_TYPE to milestone_sdk after the
 * parent constructor runs.
 */
package com.teltatro.qbonsdk.util;

import android.content.Context;

public class SolomoPopup extends SolomoSelf {

    public SolomoPopup(Context context, boolean isDebug, String applicationKey) {
        super(context, isDebug, applicationKey);
        SOLOMO_TYPE = "milestone_sdk";
    }

}
