/*
 * Shows a category screen. On creation it requests the "URL" extra with st set to 12, and one
 * response both fills mCategoryList (through tabList inside parseData) and is kept in mResult. The
 * success callback messages mHandler, which makes one tab title per category and then sets up the
 * pager. If no categories came back, it makes a single page for mUrl and hides the tabs. Each page
 * is a CategoryMainView for its tab's URL; the first page built takes mResult and calls
 * clearResult. A failed fetch swaps the content for a retry prompt.
 */
package com.belnevio.android.teltatro.soft;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsWithSidebarActivity;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.TabBean;
import com.belnevio.android.teltatro.common.DataResult;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.common.view.LoadingView;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.net.FetchListHandle;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.viewpager.CustomPagerAdapter;
import com.belnevio.android.teltatro.viewpager.CustomViewPager;
import com.belnevio.android.teltatro.viewpager.ScrollTabsAdapter;
import com.belnevio.android.teltatro.viewpager.ScrollTabsView;
import com.belnevio.android.teltatro.widget.WaitingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends NdAnalyticsWithSidebarActivity {
	private Activity mContext;
	private String mTitle;
	private String mUrl;
	private List<TabBean> mCategoryList;
	LinearLayout mContent;
	ScrollTabsView mTabsView;
	private String[] titleResIds;
	CustomViewPager mViewFlow;
	private PagerAdapter mAdapter = null;

	FrameLayout mErrorlayout;

	private int DEFAULT_INDEX = 0;
	DataResult<AppBean> mResult;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there whatever thread
	 * the fetch callback uses. It must follow a successful fetch, since it reads mCategoryList
	 * before calling initTabView.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String[] Ids;
			if (mCategoryList != null && mCategoryList.size() != 0) {
				final int len = mCategoryList.size();
				Ids = new String[len];
				for (int i = 0; i < mCategoryList.size(); i++) {
					Ids[i] = mCategoryList.get(i).title;
				}
				mTabsView.setVisibility(View.VISIBLE);
			} else {
				// With no categories, the tabs are hidden and a one-element list pointing at mUrl
				// is built. The pager and getView therefore always have an entry, and later
				// tabList calls return early.
				mTabsView.setVisibility(View.GONE);
				Ids = new String[1];
				Ids[0] = getString(R.string.label_app);
				mCategoryList = new ArrayList<TabBean>();
				TabBean tb = new TabBean();
				tb.url = mUrl;
				mCategoryList.add(tb);
			}
			initTabView(Ids);
			mErrorlayout.setVisibility(View.GONE);
			mContent.setVisibility(View.VISIBLE);
		}
	};

	protected LoadingView mLoadView;

	/**
	 * Handed to the load-failed view by setNullTip; a tap reruns request, which shows loading
	 * again and refetches.
	 */
	protected View.OnClickListener mErrorClickLisenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			request();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setIsScrollFinish(true);
			setContentView(R.layout.activity_category);

			mTitle = getIntent().getStringExtra("TITLE");
			mUrl = getIntent().getStringExtra("URL");
			mContext = this;
			// Must run before initLoading and request, because initLoading adds into mErrorlayout
			// and request uses mLoadView.
			initActionBar();
			initLoading();
			request();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back while the WaitingView progress is shown only cancels it; otherwise back finishes
		// the activity, and returning true marks both cases as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && WaitingView.isShow()) {
			WaitingView.cancelProgress();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void initActionBar() {
		mTabsView = (ScrollTabsView) findViewById(R.id.tabsscrollview);
		mViewFlow = (CustomViewPager) findViewById(R.id.view_flow);
		mErrorlayout = (FrameLayout) findViewById(R.id.error_layout);
		mContent = (LinearLayout) findViewById(R.id.content);
		ActionBarUtility.initTitle(this, getTitle(mUrl), new ActionBarUtility.OnBackListener() {
			@Override
			public void onBackFinish() {
				onBack();
			}
		});
	}

	private void initLoading() {
		mLoadView = new LoadingView(mContext);
		mErrorlayout.addView(mLoadView.getView());
	}

	/**
	 * The action bar title is the "title" query value of the URL, read through
	 * UrlParse.getUtf8Value.
	 */
	String getTitle(final String url) {
		UrlParse parse = new UrlParse(url);
		return parse.getUtf8Value("title");
	}

	private void onBack() {
		this.finish();
	}

	/**
	 * 初始化tabview
	 *
	 *
	 * @param Ids
	 *            tab的标题
	 */
	private void initTabView(final String[] Ids) {
		titleResIds = Ids;
		ScrollTabsAdapter tabsAdapter = new ScrollTabsAdapter(this,
				titleResIds);
		mTabsView.setAdapter(tabsAdapter);

		mAdapter = initAdatper();
		mViewFlow.setOffscreenPageLimit(0);
		// The adapter is built after titleResIds is set, since CustomPagerAdapter takes the same
		// titles. setViewPager is called once the pager has its adapter and current item.
		mViewFlow.setAdapter(mAdapter);
		mViewFlow.requestFocus();
		mViewFlow.setCurrentItem(DEFAULT_INDEX);
		mTabsView.setViewPager(mViewFlow);

	}

	void tabList(final JSONObject json) {
		// && binds tighter than ||, so this returns when json is null or a non-empty list is
		// already held. It also returns when "cates" is missing or empty, leaving mCategoryList as
		// it was.
		if (json == null || mCategoryList != null && mCategoryList.size() > 0) {
			return;
		}
		try {
			JSONArray catesArray = json.optJSONArray("cates");
			if (catesArray == null || catesArray.length() <= 0) {
				return;
			}
			List<TabBean> tList = new ArrayList<TabBean>();
			for (int i = 0; i < catesArray.length(); i++) {
				JSONObject jb = catesArray.getJSONObject(i);
				TabBean tb = new TabBean();
				tb.initCatesTag(jb);
				tList.add(tb);
			}
			// tList is assigned only after every element parses, so one bad entry leaves
			// mCategoryList unchanged and the handler falls back to a single page.
			mCategoryList = tList;
		} catch (Exception e) {
			LogUtil.w("json解析失败：" + e.getMessage());
		}
	}

	private PagerAdapter initAdatper() {

		PagerAdapter adapter = new CustomPagerAdapter(titleResIds) {

			@Override
			protected View getView(int position) {
				// Each page build writes its tab's URL into mUrl, so mUrl holds the last built
				// page's URL afterwards. mResult goes to every page, but the first to build a list
				// consumes it.
				if (mCategoryList != null) {
					mUrl = mCategoryList.get(position).url;
				}
				CategoryMainView cmv = new CategoryMainView(mContext, mUrl,
						mResult);
				return cmv.getView();
			}
		};
		return adapter;
	}

	/**
	 * 开始请求数据
	 */
	public void request() {
		mLoadView.showViewLoading();
		UrlParse parse = new UrlParse(mUrl);
		// st=12 is also the value CategoryMainView uses for its hot list, so the saved result can
		// seed that list.
		parse.putValue("st", String.valueOf(12));
		FetchDataHelper.request(parse.toString(),
				new FetchListHandle<AppBean>() {

					@Override
					public void onError(final int responseCode,
							final String msg) {
						setNullTip();
					}

					@Override
					public AppBean parseItem(final JSONObject jsonObject)
							throws JSONException {
						AppBean bean = new AppBean();
						bean.initDataFromJson(jsonObject);
						return bean;
					}

					@Override
					public void onSuccessed(final DataResult<AppBean> result) {
						mResult = result;
						mHandler.sendEmptyMessage(0);

					}

					@Override
					protected Object parseData(JSONObject object)
							throws JSONException {
						// Runs tabList on the raw response object before the default parsing, so
						// one response yields both the tab list and the app list.
						tabList(object);
						return super.parseData(object);
					}
				});
	}

	/**
	 * Called by CategoryMainView after seeding a list from mResult, so the prefetched data is used
	 * once.
	 */
	public void clearResult() {
		mResult = null;
	}

	private void setNullTip() {
		mContent.setVisibility(View.GONE);
		mLoadView.showLoadFailed(null, mErrorClickLisenter);
	}

}
