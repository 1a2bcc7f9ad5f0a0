/*
 * Builds a ranking page whose PullToRefreshListView has pulling disabled and is backed by a
 * RankListViewAdapter. The constructor inflates the layout and starts the first request, with
 * caching enabled; getRankView returns the root view.
 */
package com.belnevio.android.teltatro.soft;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshListView;

/**
 * 主要实现整个排行的展开
 */
public class RankingListView {
	String mUrl;

	private Context mContext;

	private RankListViewAdapter mAdapter;

	private View mainView;

	public RankingListView(Context context, String url, ViewGroup parent) {
		mContext = context;
		mUrl = url;
		mainView = LayoutInflater.from(mContext).inflate(
				R.layout.mainlist_activity_adlistview, parent, false);
		// Only findViews does work; init, setViews and setListeners are empty.
		init();
		findViews();
		setViews();
		setListeners();
	}

	private void init(){

	}

	private void findViews(){
		PullToRefreshListView listView = (PullToRefreshListView) mainView
				.findViewById(R.id.mainlist_activity_listview);
		// 禁用上拉刷新
		listView.setPullEnable(false);
		// 初始化RankListViewAdapter
		mAdapter = new RankListViewAdapter(mContext, listView, mUrl);
		// Caching is set before request so the adapter's first load uses the stored response.
		mAdapter.setCacheHttp(true);
		listView.setFocusable(true);
		listView.setPullEnable(false);
		listView.requestFocus();
		mAdapter.request();
	}

	private void setViews(){

	}

	private void setListeners(){

	}

	public View getRankView() {
		return mainView;
	}

}
