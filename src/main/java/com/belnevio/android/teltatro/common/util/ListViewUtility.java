/*
 * Builds list screens. Each factory creates an AdListView, wraps it in a centered, full-size
 * LinearLayout and attaches an adapter that loads rows from url. It then starts the request and
 * returns the wrapper, not the list. The shorter overloads fill in defaults (isShowRank false,
 * isFilter false, style 0) and delegate. getListView2WithAnalytics also stores its adapter in the
 * static adapterFocus, which getAdapterListview reads back, and each call replaces the previous
 * one. The two position helpers read the visible row range of a ListView.
 */
package com.belnevio.android.teltatro.common.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnevio.android.teltatro.activity.common.AdListView;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.common.absListViewAdapter.BaseAbsListViewAdapter;
import com.belnevio.android.teltatro.common.absListViewAdapter.ListViewAdapter;
import com.belnevio.android.teltatro.common.absListViewAdapter.ListViewCol2Adapter;

/**
 * 创建listview的统一封装方法
 * 
 */
public class ListViewUtility {

	/**
	 * listview的一行是两个的时候
	 */
	static public ListViewCol2Adapter adapterFocus;
	
	/**
	 * 得到指定的listview.
	 * 
	 * @param url
	 *            请求地址
	 * @param activityID
	 *            广告的id
	 * @return listview.
	 */
	public static View getListView(Context ctx, String adUrl, String url,
			int activityID) {

		return getListView(ctx, adUrl, url, false, activityID);
	}

	/**
	 * 
	 * @param ctx
	 * @param url
	 * @param isShowRank
	 * @param activityID
	 * @return
	 */
	public static View getListView(Context ctx, String adUrl, String url,
			boolean isShowRank, int activityID) {

		return getListView(ctx, adUrl, url, isShowRank, activityID, false);
	}

	public static View getListView(Context ctx, String adUrl, String url,
			boolean isShowRank, int activityID, boolean isFilter) {

		ListView listView = new AdListView(ctx, adUrl, activityID, isShowRank);
		LinearLayout ll = new LinearLayout(ctx);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		ll.setGravity(Gravity.CENTER);
		ll.addView(listView);

		// 请求listview网络数据
		ListViewAdapter adapter = new ListViewAdapter(ctx, listView, url);

		adapter.setShowRank(isShowRank);
		adapter.setFilter(isFilter);
		// request() runs after the flags are set, so the first load already uses them.
		adapter.request();
		return ll;
	}

	public static View getListView2(Context ctx, String adUrl, String url,
			boolean isShowRank, int activityID, boolean isFilter) {
		// Delegates to the seven-argument version, which uses style 0 and sets neither cacheHttp
		// nor isTab.
		return getListView2(ctx, adUrl, url, isShowRank, activityID, isFilter,
				0);
	}

	public static View getListView2(Context ctx, String adUrl, String url,
			boolean isShowRank, int activityID, boolean isFilter, int style, boolean cacheHttp, boolean isTab) {

		ListView listView = new AdListView(ctx, adUrl, activityID, isShowRank, isTab);
		LinearLayout ll = new LinearLayout(ctx);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		ll.setGravity(Gravity.CENTER);
		ll.addView(listView);

		// 请求listview网络数据
		ListViewCol2Adapter adapter = new ListViewCol2Adapter(ctx, listView,
				url, style);
		adapter.setShowRank(isShowRank);
		adapter.setFilter(isFilter);
		adapter.setCacheHttp(cacheHttp);
		adapter.request();
		return ll;
	}
	
	public static View getListView2WithAnalytics(final Context ctx, 
			 String adUrl, 
			 String url, 
			 boolean isShowRank,
			 int activityID, 
			 boolean isFilter, 
			 int style,
			 boolean cacheHttp, 
			 boolean isTab,
			 final BaseAbsListViewAdapter.VisibleItemListener listener) {

		ListView listView = new AdListView(ctx, adUrl, activityID, isShowRank, isTab);

		// The local subclass adds no behavior beyond a plain LinearLayout.
		class LinearLayoutWithAnalytics extends LinearLayout {

			public LinearLayoutWithAnalytics(Context context) {
				super(context);
			}
			
		}

		LinearLayout ll = new LinearLayoutWithAnalytics(ctx);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		ll.setGravity(Gravity.CENTER);
		ll.addView(listView);

		// 请求listview网络数据
		adapterFocus = new ListViewCol2Adapter(ctx, listView,
				url, style) {
			protected void doRequest(String url) {
				super.doRequest(url);
				NdWrapAnalytics.onEvent(ctx, 110101, 
						String.valueOf(mCurrentPage));	
			}
		};
		adapterFocus.setShowRank(isShowRank);
		adapterFocus.setFilter(isFilter);
		adapterFocus.setCacheHttp(cacheHttp);
		adapterFocus.request();
		
		if (listener != null) {
			// The listener is attached after request() has started, and a null listener leaves the
			// adapter's default in place.
			adapterFocus.setVisibleItemListener(listener);
		}
		
		return ll;
	}

	public static View getListView2(Context ctx, String adUrl, String url,
			boolean isShowRank, int activityID, boolean isFilter, int style) {

		ListView listView = new AdListView(ctx, adUrl, activityID, isShowRank);
		// Unlike the other factories, the wrapper here is built from the application context.
		LinearLayout ll = new LinearLayout(ctx.getApplicationContext());
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		ll.setGravity(Gravity.CENTER);
		ll.addView(listView);

		// 请求listview网络数据
		ListViewCol2Adapter adapter = new ListViewCol2Adapter(ctx, listView,
				url, style);
		adapter.setShowRank(isShowRank);
		adapter.setFilter(isFilter);

		adapter.request();

		return ll;
	}

	/**
	 * 
	 * @Title: getFirstVisiblePosition
	 * @Description: 第一个可见区域的开始位置
	 * @param @param mListView
	 * @param @return 设定文件
	 * @return int 返回类型
	 * @throws
	 */
	public static int getFirstVisiblePosition(ListView mListView) {
		int nEyeLookPos;
		// A null list yields 0.
		if (null == mListView)
			nEyeLookPos = 0;
		else {
			// Doubles the first visible row and subtracts one, clamped to at least 1. Row 0 gives
			// -1, clamped to 1; row 3 gives 5.
			nEyeLookPos = mListView.getFirstVisiblePosition() * 2 - 1;
			if (nEyeLookPos <= 0)
				nEyeLookPos = 1;
		}
		return nEyeLookPos;
	}

	/**
	 * 
	 * @Title: getLastVisiblePosition
	 * @Description: 第一个可见区域最后位置
	 * @param @param mListView
	 * @param @return 设定文件
	 * @return int 返回类型
	 * @throws
	 */
	public static int getLastVisiblePosition(ListView mListView) {
		// Returns the raw row index without the doubling above, and expects a non-null list.
		return mListView.getLastVisiblePosition();
	}
	
	public static ListView getAdapterListview() {
		// Returns null until getListView2WithAnalytics has run, or when its adapter holds no list.
		return adapterFocus != null && adapterFocus.mListView != null ? adapterFocus.mListView : null;
	}
}
