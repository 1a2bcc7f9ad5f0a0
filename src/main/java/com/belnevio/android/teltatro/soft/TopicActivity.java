/*
 * A topic screen whose list pages load from the URL extra through a ListViewAdapter, with the
 * first page's tag data feeding a header and a floating bar. Each page's JSON first passes through
 * setSortList, which keeps the first tag summary and adds up totals. onSuccessed then appends the
 * apps to sortList.appList, so the header and floating bar always show the accumulated list.
 * Scrolling past the header swaps the back button for the floating bar. Like, unlike and
 * one-key-down events re-render both views from sBean and the stored app list.
 */
package com.belnevio.android.teltatro.soft;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.SortBean;
import com.belnevio.android.teltatro.business.AppFilterBusiness;
import com.belnevio.android.teltatro.business.TopicBusiness;
import com.belnevio.android.teltatro.common.DataResult;
import com.belnevio.android.teltatro.common.absListViewAdapter.ListViewAdapter;
import com.belnevio.android.teltatro.common.view.SpecialFloatView;
import com.belnevio.android.teltatro.common.view.SpecialHeaderView;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.net.FetchListHandle;
import com.belnevio.android.teltatro.topic.TopicDataHelper;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshListView;
import com.teltatro.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicActivity extends NdAnalyticsActivity implements
		SystemEvent.EventListener {
	String mUrl;
	int mGroupActivityId;
	TopicBusiness mTopicBusiness;
	SpecialHeaderView mSpecialHeaderView;
	SpecialFloatView mSpecialFloatView;
	LinearLayout floatView;
	ListViewAdapter mListViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The inner try lets a failure in view setup still reach analytics and listener
		// registration. The outer try stops any exception from propagating out of onCreate.
		try {
			super.onCreate(savedInstanceState);
			setIsScrollFinish(true);
			setContentView(2130903111);
			mUrl = getIntent().getStringExtra("URL");
			mGroupActivityId = getIntent().getIntExtra("GROUPID", 0);
			UrlParse  urlParse = new UrlParse(mUrl);
			// tagId is copied onto the first SortBean parsed, in setSortList.
			tagId = urlParse.getValue("tagid");

			mTopicBusiness = new TopicBusiness();
			try {
				initBack();
				initHeadView();
				initListView();
			} catch (Exception e) {
				e.printStackTrace();
			}

			NdWrapAnalytics.onEvent(this, 170031);

			// Login change is registered here, but onEvent acts only on the other three event
			// types.
			SystemEvent.addListener(SystemEventConst.EVENT_TYPE_LIKE, this);
			SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNLIKE, this);
			SystemEvent.addListener(SystemEventConst.EVENT_TYPE_ONE_KEY_DOWN,
					this);
			SystemEvent.addListener(
					SystemEventConst.EVENT_TYPE_LOGIN_CHANGE, this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String tagId;
	@Override
	public boolean onKeyDown(int code, KeyEvent event) {
		return super.onKeyDown(code, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (sortList != null) {
			TopicDataHelper.MediaBean mediaBean = sortList.mediaBean;
		}
	}

	Button mBack;

	void initBack() {
		mBack = (Button) findViewById(R.id.sort_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}

	private void onBack() {
		Activity parent = TopicActivity.this.getParent();
		// MainActivity handles back only for a nonzero GROUPID, the value set when the screen was
		// opened inside a group. Otherwise the activity simply finishes.
		if (parent instanceof MainActivity && mGroupActivityId != 0) {
			MainActivity activity = (MainActivity) parent;
			activity.back(mGroupActivityId, 2131296863, true);
		} else
			finish();
	}

	/**
	 * The header, the floating bar and the back button all route to onBack. The floating bar is
	 * added to topic_float_layout, whose visibility setTopicFloatView toggles.
	 */
	void initHeadView() {
		mSpecialHeaderView = new SpecialHeaderView(this);
		mSpecialHeaderView.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		floatView = (LinearLayout) findViewById(R.id.topic_float_layout);
		mSpecialFloatView = new SpecialFloatView(this);
		floatView.addView(mSpecialFloatView.getView());
		mSpecialFloatView.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}

	void initListView() {
		final PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.setPullEnable(false);
		// The header is added before the list adapter is built, so header-count logic in onScroll
		// sees it.
		listView.addHeaderView(mSpecialHeaderView.getView());
		mListViewAdapter = new ListViewAdapter(TopicActivity.this, listView,
				mUrl) {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
				LogUtil.d("TopicActivity", "firstVisibleItem="
						+ firstVisibleItem);
				// The threshold is the number of headers, or 1 when there are none. With one
				// header, the floating bar appears once firstVisibleItem reaches 1, meaning the
				// header has scrolled off.
				int postion = 1;
				int headerLen = listView.getHeaderViewsCount();
				if (headerLen > 0) {
					postion = headerLen;
				}
				// 滚过头部后显示浮动栏
				if (firstVisibleItem >= postion) {
					setTopicFloatView(View.VISIBLE);
					mBack.setVisibility(View.GONE);
				} else {
					mBack.setVisibility(View.VISIBLE);
					setTopicFloatView(View.GONE);
				}
			}

			@Override
			protected void doRequest(String url) {
				FetchDataHelper.request(url,
						new FetchListHandle<AppBean>() {
							@Override
							public void onError(int code, String error) {
								notifyRequestError(error);
							}

							@Override
							public AppBean parseItem(JSONObject json)
									throws JSONException {
								AppBean bean = new AppBean();
								bean.initDataFromJson(json);
								return bean;
							}

							@Override
							public void onSuccessed(
									DataResult<AppBean> result) {
								// isFilter is read from ListViewAdapter; when set, installed apps
								// are filtered out of result.list before it is stored or shown.
								if(isFilter){
									AppFilterBusiness.filterInstalledAppBean(mContext, result.list);
								}
								// The page is added to sortList.appList before appendData, so the
								// header and floating bar receive every page loaded so far.
								if (sortList != null) {
									if (sortList.appList == null) {
										sortList.appList = new ArrayList<AppBean>();
									}
									sortList.appList.addAll(result.list);
								}
								appendData(result.list, result.last,
										result.index);
								if (sortList != null) {
									setHeadViewData(sBean, sortList.appList);
									mSpecialFloatView.setContent(sBean,
											sortList.appList);
								}
							}

							@Override
							protected Object parseData(JSONObject json)
									throws JSONException {
								// Runs while each page is parsed, before onSuccessed, so sortList
								// and sBean are set by the time onSuccessed uses them.
								setSortList(json);
								return super.parseData(json);
							}

						});
			}

		};
		listView.setFocusable(true);
		listView.requestFocus();
		mListViewAdapter.request();
	}

	TopicDataHelper.SortList sortList;
	SortBean sBean;

	/**
	 * Only the first parsed SortList is kept, together with its mediaBean; later pages only add
	 * their total. For example, two pages each with a total of 20 leave sBean's total at 40. A
	 * null parse result changes nothing.
	 */
	void setSortList(JSONObject jsonObject) {
		TopicDataHelper.SortList sList = TopicDataHelper.parseTagJSON(jsonObject);
		TopicDataHelper.MediaBean mediaBean = TopicDataHelper
				.parseMediaJSON(jsonObject);
		if (sList != null) {
			sList.mediaBean = mediaBean;
			if (sortList == null)
				sortList = sList;
			if (sList.sortBean != null) {
				long Total = 0;
				if (sBean == null) {
					sBean = sList.sortBean;
					sBean.setTagId(tagId);
				} else
					Total = sBean.getTotal();
				sBean.setTotal(Total + sList.total);
			}
		}
	}

	void setTopicFloatView(int visible) {
		floatView.setVisibility(visible);
	}

	void setHeadViewData(SortBean mSortBean, List<AppBean> pList) {
		// Dereferences sortList, so callers check it for null first; unlike updateStatusView, this
		// also passes the media data.
		mSpecialHeaderView.setContent(mSortBean, sortList.mediaBean, pList);
	}

	/**
	 * Re-renders the header and floating bar without media data. A null bean, or a view not built
	 * yet, is skipped.
	 */
	public void updateStatusView(SortBean mBean, List<AppBean> pList) {
		if (mBean != null) {
			if (mSpecialHeaderView != null)
				mSpecialHeaderView.setContent(mBean, pList);
			if (mSpecialFloatView != null)
				mSpecialFloatView.setContent(mBean, pList);
		}

	}

	@Override
	public void onEvent(int eventType, Intent data) {
		LogUtil.d("TopicActivity", "eventType=" + eventType);
		// FOR 喜欢
		if (eventType == SystemEventConst.EVENT_TYPE_LIKE
				|| eventType == SystemEventConst.EVENT_TYPE_UNLIKE
				|| eventType == SystemEventConst.EVENT_TYPE_ONE_KEY_DOWN) {
			if (sortList != null) {
				updateStatusView(sBean, sortList.appList);
			}
		}
	}

}
