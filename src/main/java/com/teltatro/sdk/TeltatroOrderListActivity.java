/*
 * Shows the order records screen: it places an OrderListFragment, built from the inherited auth
 * code, into the container of the shared order-list layout and adds an up button.
 */
package com.teltatro.sdk;

import android.os.Bundle;

import com.teltatro.sdk.fragment.OrderListFragment;

public class TeltatroOrderListActivity extends TeltatroBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teltatro__order_list);
		setTitle(R.string.teltatro__order_records);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container, OrderListFragment.getInstance(mHrAuthCode)).commit();
	}

	@Override
	protected void init(Bundle savedInstanceState) {
	}

}
