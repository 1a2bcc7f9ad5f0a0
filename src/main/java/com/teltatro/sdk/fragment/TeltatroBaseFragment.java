/*
 * Keeps the auth code that these fragments share: getAuthBundle packs it under auth_code,
 * setAuthCode reads it back from arguments or saved state, and onSaveInstanceState writes it so it
 * can be restored on recreation.
 */
package com.teltatro.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class TeltatroBaseFragment extends Fragment {

	private String mAuthCode;
	protected static final String LIST_PAGE = "page";					

	public TeltatroBaseFragment() {
		super();
	}

	protected String getAuthCode() {
		return mAuthCode;
	}

	protected void setAuthCode(Bundle bundle) {
		mAuthCode = bundle.getString("auth_code");
	}

	protected static Bundle getAuthBundle(String auth_code) {
		Bundle bundle = new Bundle();
		bundle.putString("auth_code", auth_code);
		return bundle;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("auth_code", getAuthCode());
	}
}
