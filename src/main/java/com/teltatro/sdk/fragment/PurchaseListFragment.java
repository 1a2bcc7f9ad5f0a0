/*
 * Shows the user's purchase history. onCreateView requests page mPage through the task from
 * HrMartTranscationApi, and mGetListHandler either creates the adapter from the first result or
 * appends later results to it. The page number is kept in saved state, and a running task is
 * cancelled in onDestroy.
 */
package com.teltatro.sdk.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltatro.lib.api.mart.HrMartTranscationApi;
import com.teltatro.lib.module.result.PurchaseListResult;
import com.teltatro.lib.network.handler.GetPurchaseListHandler;
import com.teltatro.lib.network.task.HrGetPurchaseListTask;
import com.teltatro.sdk.R;
import com.teltatro.sdk.module.widget.listitem.PurchaseItemAdapter;

public class PurchaseListFragment extends TeltatroBaseFragment {
	private HrGetPurchaseListTask mGetPurchaseListTask;
	private ListView mListviewData;
	private View mLoading;
	private TextView mTextNoData;

	private PurchaseItemAdapter mPurchaseListItemAdapter;

	private int mPage = 0;
	private int mListCount = 0;

	/**
	 * The auth code goes into the arguments through getAuthBundle and is read back in onCreate
	 * with setAuthCode.
	 */
	public static PurchaseListFragment getInstance(String authKey) {

		Bundle bundle = getAuthBundle(authKey);
		PurchaseListFragment fragment = new PurchaseListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public PurchaseListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On re-creation the auth code and page come from saved state; otherwise they come from
		// the arguments and the page stays 0.
		if (savedInstanceState != null) {
			setAuthCode(savedInstanceState);
			mPage = savedInstanceState.getInt("page", 0);
		} else {
			setAuthCode(getArguments());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.teltatro__order_list_frg, container,
				false);

		mListviewData = (ListView) v.findViewById(R.id.list_orderlist_data);
		mLoading = v.findViewById(R.id.view_loading);
		mTextNoData = (TextView) v.findViewById(R.id.text_no_data);
		mTextNoData.setVisibility(View.GONE);
		HrMartTranscationApi api = new HrMartTranscationApi();
		// Each view creation starts a new request for the current mPage.
		mGetPurchaseListTask = api.getPurchaseListTask(getActivity(),
				getAuthCode(), mPage);
		mGetPurchaseListTask.setLoadingView(mLoading);
		mGetPurchaseListTask.executeTask(mGetListHandler);
		return v;
	}

	private GetPurchaseListHandler mGetListHandler = new GetPurchaseListHandler() {

		@Override
		public void onPreTask() {
		}

		@Override
		public void onLoading() {
		}

		@Override
		public void onFailed(String msg) {
			// Both callbacks check that the fragment is attached before touching views, because
			// the task can finish after it has been removed.
			if (getActivity() != null && isAdded()) {
				mTextNoData.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onCompleted(PurchaseListResult list) {
			if (getActivity() != null && isAdded()) {
				// The first result creates the adapter and records the total count; any later
				// result is appended to the adapter that is already set.
				if (mPurchaseListItemAdapter == null) {
					mListCount = list.getCount();
					mPurchaseListItemAdapter = new PurchaseItemAdapter(
							getActivity(), list.getOrderList());
					mListviewData.setAdapter(mPurchaseListItemAdapter);
					mListviewData.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
						}
					});
				} else {
					PurchaseItemAdapter adapter = (PurchaseItemAdapter) mListviewData
							.getAdapter();
					adapter.addData(list.getOrderList());
					mListviewData.invalidate();
				}
			}

		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mGetPurchaseListTask != null) {
			// Only a task that is still running is cancelled; the reference is dropped in every
			// case.
			if (mGetPurchaseListTask.getStatus() == AsyncTask.Status.RUNNING) {
				mGetPurchaseListTask.cancel(true);
			}
			mGetPurchaseListTask = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved page is read back in onCreate when the fragment is recreated.
		outState.putInt("page", mPage);
	}

}
