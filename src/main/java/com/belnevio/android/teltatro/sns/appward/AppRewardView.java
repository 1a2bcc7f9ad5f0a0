/*
 * Shows a paged, pull-to-refresh expandable list of reward items for one of three tab types, and
 * loads more pages as the user scrolls. The constructor picks the list and ad URLs by tab type,
 * finds the views, attaches listeners and then requests the first page. doRequest does the first
 * load behind a loading overlay. pullDoRequest serves both pull-to-refresh and next-page loads,
 * and both paths share myList, mCurrentPage, isLastPage, pullRefresh and isRequest. appendData
 * merges each page into myList and removes the footer once the last page arrives.
 */
package com.belnevio.android.teltatro.sns.appward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.DataResult;
import com.belnevio.android.teltatro.common.view.AdViewFlipperView;
import com.belnevio.android.teltatro.common.view.ListFooterView;
import com.belnevio.android.teltatro.common.view.LoadingView;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.net.FetchListHandle;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRewardView {
	private LayoutInflater mInflater;
	private Context mContext;
	private ListFooterView mFooter;
	private LoadingView mLoadingView;
	private FrameLayout mLoadingLayer;
	private View mainView;
	private ExpandableAdapter appRewardAdapter;
	private PullToRefreshExpandableListView appRewardListView;
	private List<AppRewardNewBean> myList = new ArrayList<AppRewardNewBean>(); // 数据源
	private String order_type = "0";
	private String adUrl = "";
	private String url = "";
	private String nextUrl = "";
	/**
	 * Values 1, 2 and 3 select URLs in init; any other value leaves adUrl and url at their initial
	 * values.
	 */
	private int mTabType = 1; // 默认是游戏

	private AdViewFlipperView adViewFlipper;

	protected int mIndex = 0;
	protected int mCurrentPage = 1;
	protected boolean isLastPage = false; // 是否已经到了最后一页
	protected boolean isFirstPage = false; // 是否已经到了第一页
	public int totalCount = 0;

	/**
	 * Set by doNextRequest and cleared only in pullDoRequest's callbacks, so at most one next-page
	 * request runs at a time.
	 */
	private boolean isRequest = false; // 判断是否请求
	/**
	 * True while a pull-to-refresh request is pending; it makes appendData replace the list
	 * instead of extending it, and it blocks scroll auto-loading.
	 */
	private boolean pullRefresh = false; // 是否刷新

	/**
	 * init must run before findViews because the ad flipper is built with adUrl, and views must
	 * exist before listeners are attached and data is loaded.
	 */
	public AppRewardView(Context context, int tabType, String orderType) {
		mContext = context;
		mainView = View.inflate(mContext, 2130903096, null);
		order_type = orderType;
		mTabType = tabType;
		init();
		findViews();
		setListeners();
		loadData();
	}

	private void init() {
		switch (mTabType) {
		case 1:
			adUrl = UrlManager.getAdUrl(42);
			url = UrlManager.getAppRewardGameUrl(order_type);
			break;
		case 2:
			adUrl = UrlManager.getAdUrl(41);
			url = UrlManager.getAppRewardAppUrl(order_type);
			break;
		case 3:
			adUrl = UrlManager.getAdUrl(40);
			url = UrlManager.getAppRewardNewGoodsUrl(order_type);
			break;
		}
	}

	private void loadData() {
		doRequest(url);
	}

	// 请求成功后，设置view值
	private void setViews() {
		// Runs its body only on the first successful load, so the header and footer are added once
		// even when loadData is retried.
		if (appRewardAdapter != null) {
			return;
		}
		// The header is added only for order type "0", the same condition under which findViews
		// creates adViewFlipper.
		if (order_type.equals("0")) {
			appRewardListView.addHeaderView(adViewFlipper.getAppRewardHeadView());
		}

		appRewardAdapter = new ExpandableAdapter(mContext, myList, appRewardListView);
		appRewardListView.addFooterView(mFooter.getFooterView());
	}

	private void findViews() {
		appRewardListView = (PullToRefreshExpandableListView) mainView.findViewById(R.id.tuan_list);

		mLoadingLayer = (FrameLayout) mainView.findViewById(R.id.sns_tuan_container_loading_layer);

		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFooter = new ListFooterView(mInflater);
		mLoadingView = new LoadingView(mContext);

		if (order_type.equals("0")) {
			adViewFlipper = new AdViewFlipperView(mContext, null, adUrl, 2131231493);
		}
	}

	private void setListeners() {
		appRewardListView.setListener(new PullToRefreshExpandableListView.P2RListViewStateListener() {

			@Override
			public void onStateChanged(int state) {
				// 1: 下拉刷新中
				if (state == 1) {
					// State 1 starts a refresh: paging is reset, then the unpaged first-page url
					// is fetched.
					pullRefresh = true;
					reSet();
					pullDoRequest(url);
				} else {
					appRewardListView.postInvalidate();
				}

			}
		});

		appRewardListView.setOnScrollListener(new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {

			@Override
			public void execute(String url) {
				// Auto-loading stops after the last page and while a refresh is running.
				if (!isLastPage && !pullRefresh) {
					doNextRequest();
				}
			}
		}));
	}

	// 重新进行刷新
	private void reSet() {

		// The footer may have been removed at the last page or after a failed refresh, so it is
		// added back for the new round of paging.
		if (appRewardListView.getFooterViewsCount() < 1) {
			appRewardListView.addFooterView(mFooter.getFooterView());
		}

		if (null != appRewardAdapter) {
			appRewardAdapter.closeGroup();
		}

		isLastPage = false;
		// For example, after three pages mCurrentPage is 3; resetting it to 1 makes the next
		// doNextRequest fetch page 2.
		mCurrentPage = 1;

	}

	/**
	 * 请求数据：统一
	 */
	public void doRequest(String url) {
		showLoading(true);
		FetchDataHelper.request(url, new FetchListHandle<AppRewardNewBean>() {

			@Override
			public AppRewardNewBean parseItem(JSONObject o) throws JSONException {
				AppRewardNewBean mBean = new AppRewardNewBean();
				mBean.initDataFormJSONObject(o);
				return mBean;
			}

			@Override
			public void onSuccessed(DataResult<AppRewardNewBean> data) {
				setViews();
				if (data.list != null) {
					// An empty first page keeps the overlay up with a notice, and tapping the
					// notice runs loadData again.
					if (data.list.isEmpty()) {
						appendData(data.list, data.last, data.index);
						showLoading(true);
						mLoadingView.showNotice(mContext.getString(2131297201), errOnClickListeners);
						return;
					} else {
						// Clearing first makes a retried first load replace the rows instead of
						// duplicating them.
						myList.clear();
						appendData(data.list, data.last, data.index);
						appRewardAdapter.notifyDataSetChanged();
					}
				}
				showLoading(false);
			}

			@Override
			public void onError(int errorType, String errorMessage) {
				mLoadingView.showLoadFailed(errOnClickListeners);
			}
		});
	}

	// 下拉刷新请求数据：统一
	public void pullDoRequest(String url) {
		FetchDataHelper.request(url, new FetchListHandle<AppRewardNewBean>() {

			@Override
			public AppRewardNewBean parseItem(JSONObject o) throws JSONException {
				AppRewardNewBean mBean = new AppRewardNewBean();
				mBean.initDataFormJSONObject(o);
				return mBean;
			}

			@Override
			public void onSuccessed(DataResult<AppRewardNewBean> data) {
				if (data != null) {
					if (data.list.isEmpty()) {
						appendData(data.list, data.last, data.index);
						if (myList.isEmpty()) {
							showLoading(true);
							mLoadingView.showNotice(mContext.getString(2131297201), errOnClickListeners);
						}
						appRewardListView.onLoadingComplete();
					} else {
						appendData(data.list, data.last, data.index);
						appRewardAdapter.notifyDataSetChanged();
						appRewardListView.onLoadingComplete();
					}
				} else {
					showLoading(true);
					mLoadingView.showNotice(mContext.getString(2131297201), errOnClickListeners);
					appRewardListView.setRecover();
				}

				pullRefresh = false;
				isRequest = false;
				appRewardListView.postInvalidate();
			}

			@Override
			public void onError(int errorType, String errorMessage) {
				appRewardListView.setRecover();
				// A failed next-page load undoes doNextRequest's increment so the retry asks for
				// the same page. For example, if page 3 fails, mCurrentPage goes back to 2 and the
				// retry raises it to 3 again.
				if (!pullRefresh && !isLastPage) {
					mCurrentPage--;
					mFooter.showFooterViewError(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mFooter.showFooterViewWaiting();
							doNextRequest();
						}
					});
				}

				// A failed refresh drops the footer; reSet adds it back on the next refresh.
				if (pullRefresh && appRewardListView.getFooterViewsCount() > 0) {
					appRewardListView.removeFooterView(mFooter.getFooterView());
				}
				pullRefresh = false;
				isRequest = false;

			}
		});
	}

	// 自动加载请求
	public void doNextRequest() {
		if (!isRequest) {
			isRequest = true;
			// The page number is raised before the request is sent and lowered again in
			// pullDoRequest's onError.
			mCurrentPage++;
			nextUrl = UrlManager.getUrl(url, mCurrentPage);
			pullDoRequest(nextUrl);
		}
	}

	private void showLoading(boolean isShow) {
		if (isShow) {
			mLoadingLayer.setVisibility(View.VISIBLE);
			// The loading view is added only when the layer is empty, so repeated calls never
			// stack copies.
			if (mLoadingLayer.getChildCount() == 0) {
				mLoadingLayer.addView(mLoadingView.getView());
			}
			mLoadingView.showViewLoading();
		} else {
			mLoadingLayer.removeAllViews();
			mLoadingLayer.setVisibility(View.GONE);
		}
	}

	/**
	 * 请求加载失败回调
	 */
	private View.OnClickListener errOnClickListeners = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadData();
		}
	};

	/**
	 * 分页
	 */
	public void appendData(List<AppRewardNewBean> list, boolean isLastPage, int index) {
		mIndex = index;
		if (list != null) {
			// This flag only moves from false to true here; reSet is the only place that clears
			// it.
			if (!this.isLastPage) {
				this.isLastPage = isLastPage;
			}
			if (!list.isEmpty()) {
				// During a refresh the fetched page replaces every row already held.
				if (pullRefresh) {
					myList.clear();
				}
				myList.addAll(list);
				if (this.isLastPage) {
					// totalCount is updated only once the final page has been merged.
					totalCount = myList.size();
				}

				if (mCurrentPage <= 1) {
					this.isFirstPage = true;
				}
			}
			// After the last page the footer is removed, which also ends its loading indicator.
			if (this.isLastPage) {
				if (appRewardListView.getFooterViewsCount() > 0) {
					appRewardListView.removeFooterView(mFooter.getFooterView());
				}
			}
		}
	}

	public View getView() {
		return mainView;
	}

}
