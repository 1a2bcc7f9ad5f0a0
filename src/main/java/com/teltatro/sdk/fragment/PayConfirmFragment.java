/*
 * Declares a plain support Fragment whose getInstance returns a new instance.
 */
package com.teltatro.sdk.fragment;

import android.support.v4.app.Fragment;

public class PayConfirmFragment extends Fragment {

	public PayConfirmFragment getInstance() {
		return new PayConfirmFragment();
	}
}
