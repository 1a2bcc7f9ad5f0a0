package com.teltatro.sdk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.teltatro.lib.HrClient;

/**
 * Base of the SDK's action-bar screens. It reads the client from the starting intent ("auth_code",
 * and "client_name" when the sender passes the client), then lets the subclass read the rest in
 * init before its own onCreate goes on.
 */
public abstract class TeltatroBaseActivity extends AppCompatActivity {

	/** Auth code the screen was started with (extra "auth_code") **/
	protected String mHrAuthCode;

	/** Client for mHrAuthCode **/
	protected HrClient mHrClient;

	/** Package name of the app paying; set by subclasses **/
	protected String mHrPackageName;

	/** Version code of the app paying; set by subclasses **/
	protected String mHrVersionCode;

	/** True between onResume and onPause **/
	private boolean mIsActive = false;

	/**
	 * Reads the subclass's extras, or its saved state when savedInstanceState is not null. Called
	 * from onCreate after the client fields are set.
	 */
	protected abstract void init(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.TeltatroTheme);
		super.onCreate(savedInstanceState);
		mHrAuthCode = getIntent().getStringExtra(HrClient.CODE);
		mHrClient = (HrClient) getIntent().getSerializableExtra(HrClient.REQ_NAME);
		if (mHrClient == null) {
			mHrClient = HrClient.getInstance(mHrAuthCode);
		}
		init(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsActive = true;
	}

	@Override
	protected void onPause() {
		mIsActive = false;
		super.onPause();
	}

	/**
	 * Whether the screen is in the foreground, so dialogs may be shown on it.
	 */
	protected boolean isActive() {
		return mIsActive;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button in the action bar acts like back.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
