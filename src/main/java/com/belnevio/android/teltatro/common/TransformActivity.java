/*
 * Relays a payment request into the Teltatro SDK and hands its outcome back to the caller.
 * onCreate shows a layout and asks HfPlatform to check the launching Intent and fill an HfPayInfo;
 * if that check fails, the activity finishes at once. When the order has no client id, one is
 * taken from the platform after a resource is set. Payment then starts with the package_name and
 * app_version extras. onActivityResult copies the returned code and data into this activity's own
 * result and finishes, so the caller receives them unchanged.
 */
package com.belnevio.android.teltatro.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belnevio.android.teltatro.sessionmanage.LoginHelper;
import com.teltatro.friday.platform.HfPayInfo;
import com.teltatro.friday.platform.HfPlatform;
import com.teltatro.lib.utils.HrString;
import com.teltatro.sdk.TeltatroSdk;

import java.io.IOException;

public class TransformActivity extends Activity {
    /** SDK操作类 */
    private TeltatroSdk mTeltatroSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903085);
        try {
            mTeltatroSdk = LoginHelper.getTeltatroSdkInstance();
            HfPlatform mHfPlatform = HfPlatform.getInstance(true);
            /** 订单数据对象，由HfPayInfo封装 */
            HfPayInfo mHfPayInfo = new HfPayInfo();

            if (!mHfPlatform.checkPlatformInfo(getIntent(), mHfPayInfo)) {
                finish();
            } else {
                // The client id is filled in only when the incoming order lacks one; an id that is
                // already set is kept.
                if (HrString.isEmpty(mHfPayInfo.getClientId())) {
                    mHfPlatform.setResource(2131034112);
                    mHfPayInfo.setClientId(mHfPlatform.getClient(this));
                }

                mTeltatroSdk.payment(TransformActivity.this, mHfPayInfo, getIntent().getStringExtra("package_name"),
                    getIntent().getStringExtra("app_version"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        setResult(resultCode, data);
        finish();

    }

}
