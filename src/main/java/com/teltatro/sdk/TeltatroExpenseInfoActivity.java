/*
 * Shows the expense records screen: it places an ExpenseInfoFragment, built from the inherited
 * auth code, into the container of the shared order-list layout and adds an up button.
 */
package com.teltatro.sdk;

import android.os.Bundle;

import com.teltatro.sdk.fragment.ExpenseInfoFragment;

public class TeltatroExpenseInfoActivity extends TeltatroBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teltatro__order_list);
		setTitle(R.string.teltatro__expense_records);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container, ExpenseInfoFragment.getInstance(mHrAuthCode)).commit();
	}

	@Override
	protected void init(Bundle savedInstanceState) {
	}

}
