/*
 * Base for SDK activities that need a logged-in member. isLogin checks the client for mHrAuthCode
 * and, if no one is logged in, starts TeltatroSdk.auth. onActivityResult finishes the activity
 * when the REQUEST_OAUTH result is not RESULT_OK.
 */
package com.teltatro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltatro.lib.utils.HrDebug;
import com.teltatro.sdk.module.ConfValue;

import java.io.IOException;

public abstract class TeltatroAuthBaseActivity extends TeltatroBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns true only when a member is already logged in. It returns false both when auth was
     * just started and when an IOException was logged.
     */
    protected boolean isLogin() {
        boolean result = false;
        try {
            if (TeltatroSdk.getClient(mHrAuthCode).isLogin(this)) {
                result = true;
            } else {
                TeltatroSdk sdk = new TeltatroSdk(mHrAuthCode);
                sdk.auth(this);
            }
        } catch (IOException e) {
            HrDebug.e("Check Login", e);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resulotCode, final Intent data) {
        super.onActivityResult(requestCode, resulotCode, data);
        if (requestCode == ConfValue.REQUEST_OAUTH) {
            if (resulotCode != Activity.RESULT_OK) {
                finish();
            }
        }
    }
}
