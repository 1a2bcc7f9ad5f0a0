/*
 * Shows a fixed two-row menu of order records and purchase records, and opens the matching list
 * activity with the fragment's auth code when a row is tapped. The row labels come from string
 * resources and are passed to ExpenseInfoItemAdapter. The loading view and no-data text from the
 * shared order-list layout are hidden, because nothing is fetched here.
 */
package com.teltatro.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltatro.sdk.TeltatroOrderListActivity;
import com.teltatro.sdk.TeltatroPurchaseListActivity;
import com.teltatro.sdk.R;
import com.teltatro.sdk.module.widget.listitem.ExpenseInfoItemAdapter;

@SuppressLint("NewApi")
public class ExpenseInfoFragment extends TeltatroBaseFragment {

	/**
	 * Sets the auth code on the new instance directly instead of attaching it as arguments, so
	 * getAuthCode already returns it when the click handler runs.
	 */
	public static ExpenseInfoFragment getInstance(String auth_code) {
		Bundle bundle;

		bundle = getAuthBundle(auth_code);
		ExpenseInfoFragment fragment = new ExpenseInfoFragment();
		fragment.setAuthCode(bundle);
		return fragment;
	}

	private ListView mListviewData;
	private View mLoading;
	private TextView mTextNoData;

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Row order matters: the click handler maps position 0 to orders and any other position to
		// purchases.
		String[] values = new String[] { getString(R.string.teltatro__order_records),
				getString(R.string.teltatro__purchase_records) };
		View blockView = inflater.inflate(R.layout.teltatro__order_list_frg,
				container, false);

		mListviewData = (ListView) blockView
				.findViewById(R.id.list_orderlist_data);
		mLoading = blockView.findViewById(R.id.view_loading);
		mLoading.setVisibility(View.INVISIBLE);
		mTextNoData = (TextView) blockView
				.findViewById(R.id.text_no_data);
		mTextNoData.setVisibility(View.GONE);

		ExpenseInfoItemAdapter adapter = new ExpenseInfoItemAdapter(
				getActivity(), values);
		mListviewData.setAdapter(adapter);

		mListviewData.setItemsCanFocus(true);
		mListviewData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Context ctx = getActivity();
				// Each intent carries the auth code under the same auth_code key that the base
				// class uses.
				if (position == 0) {
					Intent intent = new Intent(ctx,
							TeltatroOrderListActivity.class);
					intent.putExtra("auth_code", getAuthCode());
					ctx.startActivity(intent);
				} else {
					Intent intent = new Intent(ctx,
							TeltatroPurchaseListActivity.class);
					intent.putExtra("auth_code", getAuthCode());
					ctx.startActivity(intent);
				}
			}
		});

		return blockView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
