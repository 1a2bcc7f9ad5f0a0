/*
 * Builds the overall ranking page: it inflates the list layout, enables pull on the
 * PullToRefreshListView, and attaches a RankOverallAdapter. The constructor turns caching on and
 * starts the first request, so data begins loading as soon as the object exists; getRankView
 * returns the inflated root for the caller to add.
 */
package com.belnevio.android.teltatro.soft;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshListView;

public class RankOverallView {
	String mUrl;

	private Context mContext;

	private RankOverallAdapter mAdapter;

	private View mainView;

	public RankOverallView(Context context, String url, ViewGroup parent) {
		mContext = context;
		mUrl = url;
		mainView = LayoutInflater.from(mContext).inflate(
				R.layout.mainlist_activity_adlistview, parent, false);
		PullToRefreshListView listView = (PullToRefreshListView) mainView
				.findViewById(R.id.mainlist_activity_listview);
		listView.setPullEnable(true);
		listView.setFocusable(true);
		listView.requestFocus();
		mAdapter = new RankOverallAdapter(mContext, listView, mUrl);
		// Caching must be enabled before request so the adapter shows the stored copy before
		// fetching from the network.
		mAdapter.setCacheHttp(true);
		mAdapter.request();
	}

	public View getRankView() {
		return mainView;
	}

}
