package com.belnevio.android.teltatro.sessionmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belnevio.android.teltatro.R;
import com.teltatro.sdk.module.ConfValue;

/**
 * 登录界面，由LoginBusniess.login打开。It runs the Teltatro SDK sign-in (TeltatroAuthActivity, for a
 * result) unless the SDK is already signed in, then has LoginHelper fetch the member and the app
 * session; the outcome reaches LoginBusniess.listener. A cancelled or failed sign-in is reported
 * there as a failure.
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
		// A recreated screen is already waiting for the SDK's result.
		if (null == savedInstanceState) {
			if (LoginHelper.isLogined()) {
				onAuthorized();
			} else {
				// An Activity context, so the SDK starts its screen for a result.
				new LoginHelper(this).auth();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ConfValue.REQUEST_OAUTH) {
			if (resultCode == Activity.RESULT_OK) {
				onAuthorized();
			} else {
				if (LoginBusniess.listener != null) {
					LoginBusniess.listener.OnLoginFail(resultCode);
					LoginBusniess.listener.OnLoginFinish();
				}
				finish();
			}
		}
	}

	/**
	 * 已通过SDK登录：取个人信息并登录本应用(LoginHelper.GetMemberInfo)，结果交给LoginBusniess.listener
	 */
	private void onAuthorized() {
		// The helper keeps its context statically and uses it after this screen has finished.
		new LoginHelper(getApplicationContext()).GetMemberInfo.execute();
		finish();
	}
}
