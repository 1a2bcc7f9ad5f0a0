/*
 * Loads the order list for the fragment's auth code through a task from HrMartTranscationApi and
 * shows it in a ListView. Each time the view is built, onCreateView starts the task for the
 * current page and hands it the loading view. The handler then either builds the adapter on the
 * first result or appends later results to it. The page number is kept across recreation in saved
 * state, and onDestroy cancels a task that is still running.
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
import com.teltatro.lib.module.result.OrderListResult;
import com.teltatro.lib.network.handler.GetOrderListHandler;
import com.teltatro.lib.network.task.HrGetOrderListTask;
import com.teltatro.sdk.R;
import com.teltatro.sdk.module.widget.listitem.OrderItemAdapter;

public class OrderListFragment extends TeltatroBaseFragment {

	public static OrderListFragment getInstance(String auth_code) {
		Bundle bundle;

		bundle = getAuthBundle(auth_code);
		OrderListFragment fragment = new OrderListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private ListView mListviewData;
	private OrderItemAdapter mOrderListItemAdapter;
	private View mLoading;
	private TextView mTextNoData;

	/**
	 * Page index passed to the order list request; restored from saved state under LIST_PAGE.
	 */
	private int mPage = 0;
	private int mListCount = 0;

	private HrGetOrderListTask mGetOrderListTask;

	private GetOrderListHandler mGetListHandler = new GetOrderListHandler() {

		@Override
		public void onPreTask() {
		}

		@Override
		public void onLoading() {
		}

		@Override
		public void onFailed(String message) {
			// Callbacks can arrive after the fragment is detached, so each view update is guarded
			// by getActivity and isAdded.
			if (getActivity() != null && isAdded()) {
				mTextNoData.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onCompleted(OrderListResult list) {
			if (getActivity() != null && isAdded()) {

				// A null adapter means this is the first result since onCreateView, so the adapter
				// is created and attached; later results append their orders to the same adapter.
				if (mOrderListItemAdapter == null) {
					mListCount = list.getCount();
					mOrderListItemAdapter = new OrderItemAdapter(
							getActivity(), list.getOrderList());
					mListviewData.setAdapter(mOrderListItemAdapter);

					mListviewData
							.setOnScrollListener(new AbsListView.OnScrollListener() {
								@Override
								public void onScrollStateChanged(
										AbsListView view, int scrollState) {
								}

								@Override
								public void onScroll(AbsListView view,
										int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
								}
							});
				} else {
					((OrderItemAdapter) mListviewData.getAdapter())
							.addData(list.getOrderList());
					mListviewData.invalidate();
				}
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			setAuthCode(savedInstanceState);
			mPage = savedInstanceState.getInt(LIST_PAGE, 0);
		} else {
			setAuthCode(getArguments());
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View blockView = inflater.inflate(R.layout.teltatro__order_list_frg,
				container, false);

		mListviewData = (ListView) blockView
				.findViewById(R.id.list_orderlist_data);
		mLoading = blockView.findViewById(R.id.view_loading);
		mTextNoData = (TextView) blockView.findViewById(R.id.text_no_data);
		mTextNoData.setVisibility(View.GONE);

		// Reset so the result of the task started below builds a fresh adapter for this new
		// ListView instead of appending to one from an earlier view.
		mOrderListItemAdapter = null;
		HrMartTranscationApi tAPI = new HrMartTranscationApi();
		mGetOrderListTask = tAPI.getOrderListTask(getActivity(), getAuthCode(),
				mPage);
		mGetOrderListTask.setLoadingView(mLoading);
		mGetOrderListTask.executeTask(mGetListHandler);

		return blockView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mGetOrderListTask != null) {
			// Only a running task is cancelled; the reference is dropped either way.
			if (mGetOrderListTask.getStatus() == AsyncTask.Status.RUNNING) {
				mGetOrderListTask.cancel(true);
			}
			mGetOrderListTask = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(LIST_PAGE, mPage);
	}

}
