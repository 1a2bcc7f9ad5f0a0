package com.teltatro.sdk;

import android.os.Bundle;

import com.teltatro.sdk.fragment.PurchaseListFragment;

public class TeltatroPurchaseListActivity extends TeltatroBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teltatro__order_list);
		setTitle(R.string.teltatro__purchase_records);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// After recreation the fragment manager restores the fragment, so it is added only on the
		// first create.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, PurchaseListFragment.getInstance(mHrAuthCode)).commit();
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
	}

}
