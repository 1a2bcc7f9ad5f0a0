/*
 * Payment screen. It reads the order, pay type, prepaid item and app details from intent extras.
 * It requires a logged-in HrClient for the given auth code and hosts a PayFragment in
 * R.id.container. The fragment reports back through onFinish, which sets the activity result
 * before finishing.
 */
package com.teltatro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.teltatro.friday.platform.HfPayRes;
import com.teltatro.friday.platform.utils.HfStringUtils;
import com.teltatro.lib.HrClient;
import com.teltatro.lib.utils.HrDebug;
import com.teltatro.sdk.fragment.PayFragment;
import com.teltatro.sdk.fragment.PaymentBaseFragment;
import com.teltatro.sdk.module.ConfValue;
import com.teltatro.sdk.module.transcation.TranscationOrder;
import com.teltatro.sdk.module.widget.listitem.PaymentItemOption;

import java.io.IOException;

public class TeltatroCheckoutActivity extends FragmentActivity implements PaymentBaseFragment.PaymentCallbacks {

	private PayFragment mPayFragment;
	private HrClient mHrClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(R.style.TeltatroTheme);
		setContentView(R.layout.teltatro__pay_act);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		String authCode = getIntent().getStringExtra("auth_code");
		int payOrPrePaid = getIntent().getIntExtra("pay_type", ConfValue.PAY_TYPE_BUY);
		String appPackageName = getIntent().getStringExtra("package_name");
		String appVersionCode = getIntent().getStringExtra("app_version");
		String clientId = getIntent().getStringExtra("client_id");
		String iconUrl = null;
		// -1 when no prepaid item id was passed.
		int prepaidItemId = getIntent().getIntExtra("prepaid_itemid", -1);
		if (getIntent().getStringExtra("commodity_icon") != null) {
			iconUrl = getIntent().getStringExtra("commodity_icon");
		}
		mHrClient = HrClient.getInstance(authCode);
		try {
			// A missing client, a client that is not logged in, or an IOException from the login
			// check each end the activity at once.
			if (mHrClient == null || !mHrClient.isLogin(this)) {
				finish();
			} else {
				TranscationOrder commodity = getIntent().getParcelableExtra("commodity");
				mPayFragment = PayFragment.getInstance(commodity, authCode, (PaymentItemOption) getIntent()
						.getParcelableExtra("selected"), prepaidItemId, payOrPrePaid, appPackageName,
						appVersionCode, clientId, iconUrl);
				// On a fresh start the new fragment is added. After recreation, the restored
				// fragment in the container replaces the newly built one.
				if (savedInstanceState == null) {
					getSupportFragmentManager().beginTransaction().add(R.id.container, mPayFragment).commit();
				} else {
					mPayFragment = (PayFragment) getSupportFragmentManager().findFragmentById(R.id.container);
				}
			}
		} catch (IOException e) {
			HrDebug.e(e);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		boolean doing = true;
		// Back is ignored while the fragment's isCheck() returns true.
		if (mPayFragment != null && mPayFragment.isCheck()) {
			doing = false;
		}
		if (doing) {
			super.onBackPressed();
		}
	}

    @Override
    public void onFinish(boolean result, HfPayRes payRes) {
    	// RESULT_OK is set only for a successful result that has a response. The order_result
    	// extra is added only when the response's serial number is non-empty. Otherwise the
    	// activity finishes without setting a result here.
    	if(result && payRes != null){
    		Intent data = new Intent();
    		if(!HfStringUtils.isEmpty(payRes.getSn())){
    			data.putExtra("order_result", payRes);
    		}
        	setResult(Activity.RESULT_OK,data);
        }
    	finish();
    }
	
}
