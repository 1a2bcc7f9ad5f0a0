/*
 * Runs the search screen: a text box with delayed suggestions, a two-page pager of hot picks and
 * saved history, and a result area with an optional filter bar. Typing posts a delayed message to
 * mHandler, which requests suggestions and fills the match list. Every way of submitting a search
 * ends in the five-argument onSearch: the button, the enter key, a hot item, a history item, a
 * suggestion or an incoming link. That method records history, builds a result list and switches
 * setState to 2. The fields state and currentSearchResType are shared by all these paths and
 * decide which panels are visible and which search type is used. History lives in mHistoryKeys; it
 * is loaded when the history page is first built, imports two older file formats, and is
 * serialized to disk on pause and on back.
 */
package com.belnevio.android.teltatro.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsWithSidebarActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.bean.SearchBean;
import com.belnevio.android.teltatro.common.CommonSkipPageBO;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.common.view.LoadingView;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.search.SearchCloueKeywordMatch.Apps;
import com.belnevio.android.teltatro.search.SearchCloueKeywordMatch.MatchWordsEntity;
import com.belnevio.android.teltatro.search.SearchCloueKeywordMatch.OnFinishListener;
import com.belnevio.android.teltatro.search.SearchCloueKeywordMatch.Tags;
import com.belnevio.android.teltatro.search.SearchHistoryCol2Adapter.Col2AdapterListeners;
import com.belnevio.android.teltatro.search.SearchKeyWordMatchAdapter.DownLoadListeners;
import com.belnevio.android.teltatro.util.data.FileUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.util.ui.ActivityMethodUtil;
import com.belnevio.android.teltatro.util.ui.ScreenUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.viewpager.LinePageIndicator4Search;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends NdAnalyticsWithSidebarActivity {

	/**
	 * Older history file holding a serialized list of plain strings; isOldChangeNew imports it
	 * once and then deletes it.
	 */
	private static final String FILEPATH_OLD2 = new StringBuilder(
			SystemConst.HOT_KEY_DIR).append("search_history_soft").toString();
	/**
	 * Current history file: a serialized List of SearchBean, written by saveFile and read by
	 * readFile.
	 */
	private static final String FILEPATH = new StringBuilder(
			SystemConst.HOT_KEY_DIR).append("search_history").toString();
	/**
	 * Oldest history format, a text file with one keyword per line; each line is imported with
	 * resType 1 and the file is then deleted.
	 */
	private static final String FILEPATH_OLD = new StringBuilder(
			SystemConst.HOT_KEY_DIR).append("searchnear.txt").toString();

	private Context mContext;
	private LayoutInflater mImflater;
	/**
	 * Search-type popup, created lazily by createSearcMoreWin; setPopupWinSelected assumes it
	 * already exists.
	 */
	private PopupWindow searchMoreWin;
	private View pagerlayout;
	private ViewPager viewPager;
	private LinePageIndicator4Search pagerIndicator;

	/**
	 * 历史记录相应变量
	 */
	private ListView mHistoryList;
	private SearchHistoryCol2Adapter mHistoryAdapter;
	private Button clean_historyButton;
	/**
	 * Saved searches, newest first and capped at 10 by addSearchKey; after every change the same
	 * list is handed to the history adapter, and saveFile writes it to disk.
	 */
	private List<SearchBean> mHistoryKeys = null;

	/**
	 * 热门搜索相应变量
	 */
	private GridView mHotGrid;
	HotAppAdapter mHotAppAdapter;
	private GridView mHotGrid2;
	private Button mHotButton;
	HotKeywordAdapter mHotKeywordAdapter;
	/**
	 * Built in initHotAdapter once both hot adapters exist, so it stays null until the hot page
	 * has been instantiated; the retry and change buttons call doRequest on it.
	 */
	SearchHotManager mHotMgr;
	public RelativeLayout emptLayout;
	public TextView emptyView;
	private FrameLayout mLoadingLayer;
	private LoadingView mLoadingView;

	private RelativeLayout mSearchLayout;

	private MyAutoCompleteTextView mAutoSearch;
	private TextView mSearchBtn;
	private TextView mSearchOptionBtn;
	private ImageView mCleanBtn;

	private ListView mMatchList;
	private List<String> mMatchKeys = null;
	private SearchKeyWordMatchAdapter matchAdapter;
	private TextView searchTypeSoft;
	private TextView searchTypeTheme;
	private TextView searchTypePic;
	private TextView searchTypeRing;
	private TextView adTitleBtn;
	private CheckBox officialCheck;
	private CheckBox chineseCheck;
	/**
	 * Merged suggestion rows: apps first, then tags, then words. The match list click handler
	 * reads it by position, so it must stay the list given to the current matchAdapter.
	 */
	private List<Object> mList = null;
	private LinearLayout mSearchResultLayout;

	/**
	 * Active search type: 1, 2, 3 or 4. getTitleByResType maps it to a button title and
	 * getPosByResType to a result page index; suggestions are only requested while it is 1.
	 */
	private int currentSearchResType = 1;
	/**
	 * Screen mode set by setState: 0 shows the hot/history pager, 1 also shows the suggestion
	 * list, and 2 shows the result area.
	 */
	private int state = 0;
	// 过滤搜索标示
	private boolean isFilterSearch = false;
	/**
	 * Filter bar with official and Chinese checkboxes and an ad choice; it is shown by a filtered
	 * search or by dragging down at the top of a loaded result list.
	 */
	private View filterView = null;
	private View listGuidView = null;
	private final String FRIST_COMEIN = SearchActivity.class.getSimpleName()
			+ "_FRIST_COMEIN";
	private boolean isFristComeIn;
	/**
	 * Ad option popup, created on the first tap of the ad row and null until then, hence the null
	 * checks before every dismiss.
	 */
	private PopupWindow searchFilterWin;
	/**
	 * Index into the ad_arry string array chosen in the filter popup; it is passed to the result
	 * adapter for filtered searches and reset to 0 by changeSearchBack.
	 */
	private int adState;
	private AlertDialog myDialog = null;
	GestureDetector gestureDetector;
	/**
	 * True once a result list reports that its data has loaded; only then may a downward drag
	 * reveal the filter bar. changeSearchBack clears it.
	 */
	private boolean isFilterState;

	private final static String TAG = "SearchActivity";

	/**
	 * Order matters here. initSearchBar must run before intentSearch, which writes into
	 * mAutoSearch. initFilterView must run before any search, because result creation and state 0
	 * both touch filterView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mImflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setContentView(R.layout.search_main);
		initSearchBar();
		initViewPager();
		mSearchLayout = (RelativeLayout) findViewById(R.id.searchlayout);
		mSearchResultLayout = (LinearLayout) findViewById(R.id.id_ll_search_main);
		mMatchList = (ListView) findViewById(R.id.id_lv_search_match);
		// The suggestion list sits under the search box, matches its width and takes 4/11 of the
		// display height. On a 1280-pixel-tall display that is 1280*4/11 = 465 pixels after
		// integer division.
		RelativeLayout.LayoutParams matchLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, getWindowManager()
						.getDefaultDisplay().getHeight() * 4 / 11);
		matchLp.addRule(RelativeLayout.BELOW, R.id.id_et_search_key);
		matchLp.addRule(RelativeLayout.ALIGN_LEFT, R.id.id_et_search_key);
		matchLp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.id_et_search_key);
		mMatchList.setLayoutParams(matchLp);
		initFilterView();

		intentSearch();
	}

	/**
	 * Touches on the pager area hide the suggestion list through onTuchListenr, which lets the
	 * event continue to the pager.
	 */
	private void initViewPager() {
		pagerlayout = findViewById(R.id.id_fl_search_pager);
		pagerlayout.setLongClickable(true);
		pagerlayout.setOnTouchListener(onTuchListenr);

		viewPager = (ViewPager) findViewById(R.id.id_vp_search_cotainer);
		SearchPagerAdapter pageAdapter = new SearchPagerAdapter(mContext);
		viewPager.setAdapter(pageAdapter);
		pagerIndicator = (LinePageIndicator4Search) findViewById(R.id.id_lpi_set_tags_indictor);
		viewPager.setCurrentItem(0);
		pagerIndicator.setVisibility(View.VISIBLE);
		pagerIndicator.setViewPager(viewPager);
	}

	/**
	 * Two fixed pages, hot (0) and history (1), built lazily and cached in views. destroyItem
	 * leaves them attached, so each page is inflated and wired once per adapter and later calls
	 * return the cached view.
	 */
	public class SearchPagerAdapter extends PagerAdapter {

		private View[] views;
		private LayoutInflater mInflater;

		public SearchPagerAdapter(Context context) {
			views = new View[2];
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Folds any position into 0 or 1 so the cache index stays in range.
			position = position % 2;
			View view = views[position];
			if (view == null) {
				if (position == 0) {
					// Hot page: binds the grids, the change and retry buttons and the empty and
					// loading views before calling initHotAdapter, which reads all of these
					// fields.
					view = mInflater.inflate(R.layout.search_pagera_hot, null);
					((ViewPager) container).addView(view);
					mHotGrid = (GridView) view
							.findViewById(R.id.id_gv_search_hot);
					mHotGrid2 = (GridView) view
							.findViewById(R.id.id_gv_search_hot2);
					mHotButton = (Button) view.findViewById(R.id.id_btn_search_hot_change);
					mHotButton.setOnClickListener(btnOnclickListener);
					emptyView = (TextView) view
							.findViewById(R.id.id_tv_base_empty);
					emptLayout = (RelativeLayout) view.findViewById(R.id.id_rl_base_empty);
					mLoadingLayer = (FrameLayout) view.findViewById(R.id.id_fl_base_load);
					mLoadingView = new LoadingView(SearchActivity.this);
					Button updateBtn = (Button) view
							.findViewById(R.id.btn_main_retry);
					updateBtn.setOnClickListener(btnOnclickListener);

					initHotAdapter();
					views[position] = view;
				} else if (position == 1) {
					// History page: history is read from disk before the adapter is created, so
					// the first bind already shows the saved keys.
					view = mInflater.inflate(
							R.layout.search_pagerb_history, null);
					((ViewPager) container).addView(view);

					mHistoryList = (ListView) view
							.findViewById(R.id.id_lv_search_history);
					clean_historyButton = (Button) view
							.findViewById(R.id.id_btn_search_history_clean);
					initHistroyKeys();
					initHistoryAdapter(mHistoryList);
					clean_historyButton.setOnClickListener(btnOnclickListener);
					views[position] = view;
				}
			}

			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager re-instantiate items on notifyDataSetChanged; the
			// views cache then returns the same view objects.
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}
	}

	/**
	 * Runs a search from the launch link held in SystemVal.dataUri, using its q parameter. The
	 * value may carry pub: and pname: markers in either order, and the text before the first
	 * marker is the keyword. Example: "chat pname:com.x pub:Acme" gives keyword "chat", pname
	 * "com.x" and pub "Acme".
	 */
	private void intentSearch() {
		if (SystemVal.dataUri != null) {
			String url = SystemVal.dataUri.toString();
			UrlParse parse = new UrlParse(url);
			String value = parse.getValue("q");
			if (value == null) {
				value = "";
			}

			if (value != null) {
				String keyword = "";
				String pname = "";
				String pub = "";
				int pubpos = value.indexOf("pub:");
				int pnamepos = value.indexOf("pname:");
				if (pubpos >= 0 && pnamepos >= 0) {
					if (pubpos > pnamepos) {
						pub = value.substring(pubpos + 4).trim();
						pname = value.substring(pnamepos + 6, pubpos).trim();
						keyword = value.substring(0, pnamepos).trim();
					} else {
						pub = value.substring(pubpos + 4, pnamepos).trim();
						pname = value.substring(pnamepos + 6).trim();
						keyword = value.substring(0, pubpos).trim();
					}
					// When both markers are present the box shows the pub part, not the keyword.
					// Each setText fires the text watcher, which may post a delayed suggestion
					// request; removeMessages(0) cancels it so the suggestion list does not open
					// over the results.
					mAutoSearch.setText(pub);
					mHandler.removeMessages(0);
				} else if (pubpos >= 0) {
					pub = value.substring(pubpos + 4).trim();
					// With only pub: present, the keyword is the pub text itself, so onSearch
					// receives it both as basekey and as pub.
					keyword = pub;
					mAutoSearch.setText(pub);
					mHandler.removeMessages(0);
				} else if (pnamepos >= 0) {
					pname = value.substring(pnamepos + 6).trim();
					keyword = pname;
					mAutoSearch.setText(keyword);
					mHandler.removeMessages(0);
				} else {
					keyword = value.trim();
					mAutoSearch.setText(keyword);
					mHandler.removeMessages(0);
				}
				// The search runs with type 0 and resType 1; if keyword, pub and pname are all
				// empty, onSearch shows a toast instead.
				onSearch(keyword, pub, pname, 0, 1);
			}
		}
	}

	/**
	 * Refreshes both hot grids so their item views are rebound when the screen returns. The
	 * analytics call is wrapped so a failure there only logs.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mHotAppAdapter != null) {
			mHotAppAdapter.notifyDataSetChanged();
		}
		if (mHotKeywordAdapter != null) {
			mHotKeywordAdapter.notifyDataSetChanged();
		}
		try {
			NdWrapAnalytics.onEvent(mContext, 120102);
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}

	/**
	 * History is written on every pause, so entries survive the process being killed in the
	 * background.
	 */
	protected void onPause() {
		saveFile(mHistoryKeys);
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		PreferenceUtil.putBoolean(this, FRIST_COMEIN, false);
	}

	private void initSearchBar() {
		ActionBarUtility.initMainTitle(SearchActivity.this,
				R.string.search_result);

		ActionBarUtility.initManageBtn(SearchActivity.this);
		mCleanBtn = (ImageView) findViewById(R.id.id_iv_search_del_key);
		mAutoSearch = (MyAutoCompleteTextView) findViewById(R.id.id_et_search_key);
		mSearchBtn = (TextView) findViewById(R.id.id_btn_search);
		mSearchOptionBtn = (TextView) findViewById(R.id.id_btn_search_option);
		// A threshold of 1 lets the dropdown react from the first character.
		mAutoSearch.setThreshold(1);
		mAutoSearch.setDropDownAnchor(3);

		mSearchOptionBtn.setOnClickListener(btnOnclickListener);
		mAutoSearch.setOnClickListener(btnOnclickListener);
		mSearchBtn.setOnClickListener(btnOnclickListener);
		mCleanBtn.setOnClickListener(btnOnclickListener);

		mAutoSearch.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		// Delay before suggestions: each edit cancels the pending what=0 message in onTextChanged,
		// then afterTextChanged posts a fresh one through showSearchList. Suggestions are
		// therefore fetched only after a one-second pause. Typing "ab" quickly posts "a", cancels
		// it on "b", and only "ab" is requested.
		mAutoSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mHandler.removeMessages(0);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				showSearchList();
				// Editing the text in type 1 resets the filter bar and its choices. Clearing the
				// box entirely hides the clear icon and returns the screen to state 0.
				if (currentSearchResType == 1) {
					changeSearchBack();
				}
				int length = mAutoSearch.length();
				if (length > 0) {
					mCleanBtn.setVisibility(View.VISIBLE);
				} else {
					mCleanBtn.setVisibility(View.GONE);
					setState(0);
				}
			}
		});
		// Enter takes the same path as tapping the search button and consumes the key.
		mAutoSearch.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isEvent = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					mSearchBtn.performClick();
					isEvent = true;
				}
				return isEvent;
			}
		});
	}

	/**
	 * Posts a suggestion request only while the box has focus, is non-empty and the type is 1. The
	 * message carries a snapshot of the text, so later edits do not change what is requested.
	 */
	private void showSearchList() {
		if (mAutoSearch.hasFocus()) {
			int length = mAutoSearch.length();

			if (length > 0) {
				if (currentSearchResType == 1) {
					Message msg = new Message();
					msg.obj = mAutoSearch.getText().toString();
					msg.what = 0;
					mHandler.sendMessageDelayed(msg, 1000);
				}
			}
		}
	}

	/**
	 * Mode 1 only reveals the suggestion list and leaves the pager and results as they are, so
	 * suggestions overlay whichever view is showing. Values other than 0, 1 and 2 are stored but
	 * change no views.
	 */
	public void setState(int state) {
		this.state = state;

		switch (state) {
			case 0:
				pagerlayout.setVisibility(View.VISIBLE);
				mMatchList.setVisibility(View.GONE);
				mSearchResultLayout.setVisibility(View.GONE);
				filterView.setVisibility(View.GONE);
				break;
			case 1:
				mMatchList.setVisibility(View.VISIBLE);
				break;
			case 2:
				pagerlayout.setVisibility(View.GONE);
				mMatchList.setVisibility(View.GONE);
				mSearchResultLayout.setVisibility(View.VISIBLE);
				break;
		}
	}

	public int getState() {
		return this.state;
	}

	/**
	 * Sends a separate analytics event for taps on each of the first four hot app slots; other
	 * positions send nothing.
	 */
	private void userActionHotSearch(int index) {
		switch (index) {
			case 0:
				NdWrapAnalytics.onEvent(mContext, 200066);
				LogUtil.d("UserAction", "点击了搜索-绑定4个APP-1");
				break;
			case 1:
				NdWrapAnalytics.onEvent(mContext, 200067);
				LogUtil.d("UserAction", "点击了搜索-绑定4个APP-2");
				break;
			case 2:
				NdWrapAnalytics.onEvent(mContext, 200068);
				LogUtil.d("UserAction", "点击了搜索-绑定4个APP-3");
				break;
			case 3:
				NdWrapAnalytics.onEvent(mContext, 200069);
				LogUtil.d("UserAction", "点击了搜索-绑定4个APP-4");
				break;
		}
	}

	/**
	 * Creates each hot adapter once and wires its item taps. An item without desc searches its
	 * keyword. An item with desc opens targetUrl through CommonSkipPageBO when that is non-empty,
	 * and otherwise searches desc. The manager is then built from both adapters' hot lists, so it
	 * must come after both adapters exist.
	 */
	private void initHotAdapter() {
		if (isFristComeIn) {
			SearchHotAdapter.wattingShow = false;
			SearchHotManager.wattingShow = false;
		}
		if (mHotAppAdapter == null) {
			mHotAppAdapter = new HotAppAdapter(this, mHotGrid, emptLayout,
					mImflater);
			mHotGrid.setAdapter(mHotAppAdapter);
			mHotGrid.setLongClickable(true);
			mHotGrid.setOnTouchListener(onTuchListenr);

			mHotGrid.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					SearchBean bean = mHotAppAdapter.getItem(position);
					userActionHotSearch(position);
					if (bean.desc == null) {
						String text = bean.getKeyword();
						setSearchContext(text, bean.getResType());
					} else {
						if (bean.targetUrl != null
								&& !"".equals(bean.targetUrl)) {
							CommonSkipPageBO bo = new CommonSkipPageBO(mContext);
							bo.startSkipByAct(bean.targetUrl, -1);
						} else {
							String text = bean.desc;
							setSearchContext(text, bean.getResType());
						}
					}
				}
			});
		}

		if (mHotKeywordAdapter == null) {
			mHotKeywordAdapter = new HotKeywordAdapter(this, mHotGrid2,
					emptLayout, mImflater);
			mHotGrid2.setAdapter(mHotKeywordAdapter);
			mHotGrid2.setLongClickable(true);
			mHotGrid2.setOnTouchListener(onTuchListenr);
			mHotGrid2.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					SearchBean bean = mHotKeywordAdapter.getItem(position);
					userActionHotKey(position);
					if (bean.desc == null) {
						String text = bean.getKeyword();
						setSearchContext(text, bean.getResType());
					} else {
						if (bean.targetUrl != null
								&& !"".equals(bean.targetUrl)) {
							CommonSkipPageBO bo = new CommonSkipPageBO(mContext);
							bo.startSkipByAct(bean.targetUrl, -1);
						} else {
							String text = bean.desc;
							setSearchContext(text, bean.getResType());
						}
					}
				}
			});
		}
		mHotMgr = new SearchHotManager(this, mHotButton, mHotGrid, mHotGrid2, mHotAppAdapter,
				mHotKeywordAdapter, emptLayout, mLoadingView, mLoadingLayer,
				mHotAppAdapter.getHotList(), mHotKeywordAdapter.getHotList());
	}

	/**
	 * Analytics events for the first eight hot keyword slots; later positions send nothing.
	 */
	private void userActionHotKey(int index) {
		switch (index) {
			case 0:
				NdWrapAnalytics.onEvent(mContext, 160020);
				LogUtil.d("UserAction", "点击了搜索-热门关键字-1");
				break;
			case 1:
				NdWrapAnalytics.onEvent(mContext, 200070);
				LogUtil.d("UserAction", "点击了搜索-热门关键字-2");
				break;
			case 2:
				NdWrapAnalytics.onEvent(mContext, 200071);
				LogUtil.d("UserAction", "点击了搜索-热门关键字-3");
				break;
			case 3:
				NdWrapAnalytics.onEvent(mContext, 200072);
				LogUtil.d("UserAction", "点击了搜索-热门关键字-4");
				break;
			case 4:
				NdWrapAnalytics.onEvent(mContext, 200073);
				LogUtil.d("UserAction", "点击了搜索-热门关键字-5");
				break;
			case 5:
				NdWrapAnalytics.onEvent(mContext, 200074);
				LogUtil.d("UserAction", "点击了搜索-热门关键字-6");
				break;
			case 6:
				NdWrapAnalytics.onEvent(mContext, 200075);
				LogUtil.d("UserAction", "点击了搜索-热门关键字-7");
				break;
			case 7:
				NdWrapAnalytics.onEvent(mContext, 200076);
				LogUtil.d("UserAction", "点击了搜索-热门关键字-8");
				break;
		}
	}

	/**
	 * Removing an item changes mHistoryKeys in place and then rebinds the adapter. Tapping an item
	 * searches it with its saved type, which moves it to the front through addSearchKey. The list
	 * starts invisible when there is no history.
	 */
	private void initHistoryAdapter(ListView historyList) {
		if (mHistoryKeys == null) {
			mHistoryKeys = new ArrayList<SearchBean>();
		}
		mHistoryAdapter = new SearchHistoryCol2Adapter(mContext,
				mHistoryList, clean_historyButton);
		mHistoryAdapter.setCol2AdapterListeners(new Col2AdapterListeners() {
			public void itemRemove(int position) {
				mHistoryKeys.remove(position);
				mHistoryAdapter.setNotifyDataSetChanged(mHistoryKeys);
			}

			public void itemClick(int position) {
				SearchBean bean = mHistoryKeys.get(position);
				setSearchContext(bean.getKeyword(), bean.getResType());
				mHistoryAdapter.setNotifyDataSetChanged(mHistoryKeys);
			}
		});

		mHistoryAdapter.setNotifyDataSetChanged(mHistoryKeys);

		if (mHistoryKeys.size() == 0) {
			mHistoryList.setVisibility(View.INVISIBLE);
		}
		mHistoryList.setLongClickable(true);
		// Touching the history list hides the suggestion list but returns false, so scrolling and
		// clicks still work.
		mHistoryList.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				mMatchList.setVisibility(View.GONE);
				return false;
			}
		});
	}

	/**
	 * Empties the list before reading, so the old-file import appends to an empty list, and
	 * readFile may swap in a new list object. This must run before initHistoryAdapter for that
	 * reason. Any failure only logs, leaving history empty.
	 */
	private void initHistroyKeys() {
		try {
			if (mHistoryKeys == null) {
				mHistoryKeys = new ArrayList<SearchBean>();
			}
			mHistoryKeys.clear();
			readFile();
		} catch (Exception e) {
			LogUtil.e(TAG, "创建或者读取文件出错:" + e.getMessage());
		}
	}

	/**
	 * Asks SearchCloueKeywordMatch for suggestions and fills the match list if the box still has
	 * focus. A result whose three lists are all present and empty is dropped. Otherwise apps, tags
	 * and words are merged into mList in that order and the list is shown with setState(1).
	 */
	private void requestRecommendWords(String keyword) {
		SearchCloueKeywordMatch keywordMatch = new SearchCloueKeywordMatch();
		keywordMatch.requestWordsNew(keyword,
				new OnFinishListener() {
					public void onFinish(MatchWordsEntity result) {
						if (result != null) {
							if (mAutoSearch.isFocused()) {
								if (!mAutoSearch.getText().equals("")) {
									if ((result.apps != null && result.apps
											.isEmpty())
											&& (result.tags != null && result.tags
													.isEmpty())
											&& (result.words != null && result.words
													.isEmpty())) {
										return;
									}
									// The three URL templates are kept for the adapter and the
									// click handler; formateDetailUrl and formateTagUrl fill their
									// placeholders for each row.
									final String downUrl = result.downloadUrl;
									final String downUrl2 = result.downloadUrl2;
									final String detailUrl = result.detailUrl;
									mList = new ArrayList<Object>();
									if (result.apps != null
											&& !result.apps.isEmpty()) {
										mList.addAll(result.apps);
									}
									if (result.tags != null
											&& !result.tags.isEmpty()) {
										mList.addAll(result.tags);
									}
									if (result.words != null
											&& !result.words.isEmpty()) {
										mList.addAll(result.words);
									}
									if (mList != null) {
										setState(1);
										matchAdapter = new SearchKeyWordMatchAdapter(
												mContext,
												R.layout.search_tagapp_item,
												mList, mMatchList, downUrl,
												downUrl2, detailUrl);
										matchAdapter
												.setDownLoadListeners(new DownLoadListeners() {

													public void downLoadClick(
															final Apps apps,
															int position) {

													}
												});
										mMatchList.setAdapter(matchAdapter);
										mMatchList
												.setOnItemClickListener(new OnItemClickListener() {
													public void onItemClick(
															AdapterView<?> parent,
															View view,
															int position,
															long id) {
														Object obj = mList
																.get(position);

														// Rows are told apart by exact runtime class name.
														// Apps opens DetailActivity with the filled detail
														// URL. String searches that word with the current
														// type. Tags logs an event and opens the filled tag
														// URL.
														if (obj.getClass()
																.getName()
																.equals(Apps.class
																		.getName())) {
															Apps apps = (Apps) mList
																	.get(position);
															Intent intent = new Intent(
																	mContext,
																	DetailActivity.class);
															String url = formateDetailUrl(
																	detailUrl,
																	apps);
															intent.putExtra(
																	"URL", url);
															mContext.startActivity(intent);
														} else if (obj
																.getClass()
																.getName()
																.equals(String.class
																		.getName())) {
															String keywords = (String) mList
																	.get(position);
															setSearchContext(
																	keywords,
																	currentSearchResType);
														} else if (obj
																.getClass()
																.getName()
																.equals(Tags.class
																		.getName())) {
															NdWrapAnalytics
																	.onEvent(
																			mContext,
																			160028);
															Tags tags = (Tags) obj;
															CommonSkipPageBO bo = new CommonSkipPageBO(
																	mContext);
															String url = formateTagUrl(
																	tags.tagUrl,
																	tags);
															bo.startSkipByAct(
																	url, -1);
														}
													}
												});
									}
								}
							}
						}

					}
				});
	}

	/**
	 * Fills a URL template from an Apps row. Placeholders ending in ,$u are URL-encoded, null
	 * fields become empty strings, and the numbers resId and versionCode are inserted as text.
	 * Example: "d?id={resId}&n={name,$u}" with resId 42 and name "a b" gives "d?id=42&n=a+b". A
	 * null or blank template, or any exception such as a null apps, yields null.
	 */
	public static String formateUrl(String url, Apps apps) {
		String resultUrl = null;
		try {
			if (url != null && !url.trim().equals("")) {
				resultUrl = url
						.replace("{resId}", String.valueOf(apps.resId))
						.replace(
								"{name,$u}",
								apps.name == null ? "" : URLEncoder
										.encode(apps.name))
						.replace(
								"{versionName}",
								apps.versionName == null ? ""
										: apps.versionName)
						.replace(
								"{icon,$u}",
								apps.icon == null ? "" : URLEncoder
										.encode(apps.icon))
						.replace(
								"{cateName,$u}",
								apps.cateName == null ? "" : URLEncoder
										.encode(apps.cateName))
						.replace("{fsize}",
								apps.fsize == null ? "" : apps.fsize)
						.replace(
								"{identifer}",
								apps.identifier == null ? ""
										: apps.identifier)
						.replace("{versionCode}",
								String.valueOf(apps.versionCode))
						.replace("{pos}", apps.pos == null ? "" : apps.pos)
						.replace("{size}", apps.size == null ? "" : apps.size)
						.replace("{score}", apps.score == null ? "" : apps.score);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultUrl;
	}

	/**
	 * Same scheme for tags: {tagId} goes in as is and {name,$u} is URL-encoded, with nulls
	 * replaced by empty strings. Returns null for a null or blank template or on any exception.
	 */
	public static String formateTagUrl(String url, Tags tags) {
		String resultUrl = null;
		try {
			if (url != null && !url.trim().equals("")) {
				resultUrl = url
						.replace("{tagId}", tags.tagId == null ? "" : tags.tagId)
						.replace("{name,$u}", tags.name == null ? "" : URLEncoder
								.encode(tags.name));
						
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultUrl;
	}
	
	/**
	 * Detail-page subset of formateUrl: only {resId}, {name,$u} and {pos} are replaced, and any
	 * other placeholder stays in the result unchanged.
	 */
	public static String formateDetailUrl(String url, Apps apps) {
		String resultUrl = null;
		try {
			if (url != null && !url.trim().equals("")) {
				resultUrl = url
						.replace("{resId}", String.valueOf(apps.resId))
						.replace(
								"{name,$u}",
								apps.name == null ? "" : URLEncoder
										.encode(apps.name))
						.replace("{pos}", apps.pos == null ? "" : apps.pos);
						
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultUrl;
	}

	/*
	 * 添加历史记录
	 */
	private void addSearchKey(String key, int resType) {
		// Moves a search to the front of history; a blank key is ignored. An existing entry with
		// the same keyword and a type equal to currentSearchResType is removed first, then the new
		// bean goes in at index 0 and the list is cut to 10. Example: with 10 entries, adding a
		// new key makes 11 and drops the oldest at index 10.
		if (mHistoryKeys == null) {
			mHistoryKeys = new ArrayList<SearchBean>();
		}
		if (key != null && !key.trim().equals("")) {
			for (SearchBean bean : mHistoryKeys) {
				if (key.equals(bean.getKeyword())
						&& currentSearchResType == bean.getResType()) {
					mHistoryKeys.remove(bean);
					// Breaking right after remove stops the for-each iterator from advancing over
					// the changed list.
					break;
				}
			}
			SearchBean bean = new SearchBean(key, resType);
			mHistoryKeys.add(0, bean);
			int size = mHistoryKeys.size();
			if (size > 10) {
				mHistoryKeys.remove(10);
			}
		}
		// The adapter exists only once the history page has been built; before that the list is
		// still updated and is saved later.
		if (mHistoryAdapter != null) {
			mHistoryAdapter.setNotifyDataSetChanged(mHistoryKeys);
		}
	}

	/**
	 * 搜索
	 * 
	 * @param key
	 * @param resType
	 */
	public void onSearch(String key, int resType) {
		// The two-argument form shows a toast when the key is empty.
		onSearch(key, resType, true);
	}
	
	public void onSearch(String key, int resType, boolean isToast) {
		// Blank or null keys start no search. The toast appears only when isToast is set;
		// setPopupWinSelected passes false, so switching type with an empty box stays silent.
		if (key != null && !key.trim().equals("")) {
			onSearch(key, "", "", 0, resType);
		} else {
			if(isToast){
				ToastUtil.showToast(mContext, R.string.search_content_error);
			}
		}
	}

	/**
	 * 通过ResType 得到搜索结果页的位置
	 * 
	 * @param resType
	 * @return
	 */
	private int getPosByResType(int resType) {
		// Maps resType to a result page index: 1 to 0, 2 to 1, 4 to 2, 3 to 3, and anything else
		// to 0. Type 4 is listed before 3 here and in the other type switches.
		int pos = 0;
		switch (resType) {
			case 1:
				pos = 0;
				break;
			case 2:
				pos = 1;
				break;
			case 4:
				pos = 2;
				break;
			case 3:
				pos = 3;
				break;
		}
		return pos;
	}

	/*
	 * 通过SearchBean的resType更换标题
	 */
	private int getTitleByResType(int resType) {
		// Picks the search button title for a type, falling back to the type-1 title for unknown
		// values.
		int titleRes = R.string.search_soft;
		switch (resType) {
			case 1:
				titleRes = R.string.search_soft;
				break;
			case 2:
				titleRes = R.string.search_theme;
				break;
			case 4:
				titleRes = R.string.search_pic;
				break;
			case 3:
				titleRes = R.string.search_ring;
				break;
		}
		return titleRes;
	}

	/**
	 * If either old-format file was imported, the new file is not read this time; the imported
	 * list is written to FILEPATH at the next save. Otherwise the whole history list is
	 * deserialized and replaces mHistoryKeys. A missing or unreadable file is only printed and
	 * leaves the existing empty list.
	 */
	private void readFile() {
		LogUtil.d(TAG, "readFile..");
		if (isOldChangeNew(FILEPATH_OLD, FILEPATH_OLD2)) {
			LogUtil.d(TAG, "readFile..old File is exsit");
		} else {
			try {
				FileInputStream fs = new FileInputStream(FILEPATH);
				ObjectInputStream ois = new ObjectInputStream(fs);
				mHistoryKeys = (List<SearchBean>) ois.readObject();
				LogUtil.d(TAG, "readFile..new Filet");
				ois.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Writes the whole list with Java serialization, which requires SearchBean to be Serializable.
	 * An empty or null list deletes the file rather than writing an empty one. Any failure is only
	 * printed.
	 */
	private void saveFile(List<SearchBean> keys) {
		try {

			if (keys == null || keys.size() == 0) {
				FileUtil.delele(FILEPATH);
				return;
			}

			File file = new File(FILEPATH);
			if (!file.exists()) {
				FileUtil.createFile(file);
			}

			FileOutputStream fs = new FileOutputStream(FILEPATH);
			ObjectOutputStream os = new ObjectOutputStream(fs);
			os.writeObject(keys);
			LogUtil.d(TAG, "saveFile. success");
			os.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Imports history from the two legacy files into mHistoryKeys, each entry with resType 1,
	 * stopping once the list holds 10. Bit 1 marks the text file and bit 2 the serialized list;
	 * the finally block closes the readers and deletes each file whose bit is set. Example: with
	 * both files present the flags become 1|2 = 3, both files are deleted and the method returns
	 * true.
	 */
	private boolean isOldChangeNew(String oldFile, String oldFile2) {
		int isZhuanhuan = 0;
		FileReader freaderOld = null;
		BufferedReader bfOld = null;
		try {
			File myOldFile = new File(oldFile);
			if (myOldFile.exists()) {
				freaderOld = new FileReader(myOldFile);
				bfOld = new BufferedReader(freaderOld);
				String line = "";
				while ((line = bfOld.readLine()) != null) {
					// Relies on mHistoryKeys being non-null; initHistroyKeys creates it before
					// readFile runs.
					if (mHistoryKeys.size() >= 10) {
						break;
					} else {
						mHistoryKeys.add(new SearchBean(line, 1));
					}
				}
				isZhuanhuan = 1;
			} 

			File myOldFile2 = new File(oldFile2);
			if (myOldFile2.exists()) {
				FileInputStream fs = new FileInputStream(oldFile2);
				ObjectInputStream ois = new ObjectInputStream(fs);
				List<String> list = (List<String>) ois.readObject();
				ois.close();
				for (String key : list) {
					int size = mHistoryKeys.size();
					if (size >= 10) {
						break;
					} else {
						mHistoryKeys.add(new SearchBean(key, 1));
					}
				}
				isZhuanhuan |= 2;
			} 
		} catch (Exception e) {
			LogUtil.e(TAG, "isOldChangeNew error:" + e.getMessage());
		} finally {
			try {
				if (bfOld != null) {
					bfOld.close();
				}
				if (freaderOld != null) {
					freaderOld.close();
				}
				// 删除已导入的旧文件，两个都导入时两个都删
				if ((isZhuanhuan & 1) != 0) {
					FileUtil.delete(FILEPATH_OLD);
				}
				if ((isZhuanhuan & 2) != 0) {
					FileUtil.delele(FILEPATH_OLD2);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// True if at least one legacy file was read to the end; an exception in the second file
		// still returns true once the first was imported.
		return isZhuanhuan > 0 ? true : false;
	}

	/**
	 * Empties the list in place so the adapter's reference stays valid; since the list is then
	 * empty, the next saveFile deletes the history file.
	 */
	private void clearHistory() {
		if (mHistoryKeys != null) {
			mHistoryKeys.clear();
			mHistoryAdapter.setNotifyDataSetChanged(mHistoryKeys);
		}
	}

	/**
	 * 热门/历史记录点击事件设置文本内容
	 * 
	 * @param text
	 * @param resType
	 */
	public void setSearchContext(String text, int resType) {
		// Puts the chosen text in the box and searches it with the given type. The cursor goes to
		// the end of the text but no further than 15, so a 20-character text puts it at 15. Any
		// pending suggestion request is cancelled before the search.
		if (text != null && !text.trim().equals("")) {
			mAutoSearch.setText(text);
			if (text.length() > 15) {
				mAutoSearch.setSelection(15);
			} else {
				mAutoSearch.setSelection(text.length());
			}
			mHandler.removeMessages(0);
			onSearch(text, resType);
		} else {
			ToastUtil.showToast(mContext, R.string.search_content_error);
		}
	}

	/**
	 * Id 11 builds the confirm dialog for clearing all history; other ids return null. The clean
	 * button calls this directly and shows the result, so a new dialog is built on every tap.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 11: {
				dialog = new SystemAlertDialog.Builder(SearchActivity.this)
						.setTitle(R.string.notice)
						.setMessage(getString(R.string.remove_all_histroy))
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										clearHistory();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).create();

				break;
			}
		}
		return dialog;
	}

	/**
	 * Back first closes the list guide overlay if present and records that it was seen. Otherwise
	 * it saves history and lets onBack step back to state 0. In state 0 onBack returns false and
	 * the key is reported as unhandled here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isEvent = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (listGuidView != null) {
					mSearchLayout.removeView(listGuidView);
					PreferenceUtil.putBoolean(this, "SEARCH_LIST_GUID_KEY", true);
					listGuidView = null;
					isEvent = true;
				} else {
					saveFile(mHistoryKeys);

					isEvent = onBack();
				}
				break;
			default:
				isEvent = super.onKeyDown(keyCode, event);
		}
		return isEvent;
	}

	/**
	 * Returns true only when it had to leave state 1 or 2.
	 */
	private boolean onBack() {
		boolean isEvent = false;
		if (getState() != 0) {
			setState(0);
			isEvent = true;
		}
		return isEvent;
	}

	/**
	 * Builds the type-choice popup once. The background drawable, together with focusable and
	 * outside-touchable, lets a touch outside close it. All four rows share btnOnclickListener.
	 */
	private void createSearcMoreWin() {
		if (searchMoreWin == null) {
			View view = mImflater.inflate(R.layout.searcher_more, null);
			searchMoreWin = new PopupWindow(view, RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			searchMoreWin.setBackgroundDrawable(new BitmapDrawable());
			searchMoreWin.setFocusable(true);
			searchMoreWin.setOutsideTouchable(true);
			searchTypeSoft = (TextView) view.findViewById(R.id.search_type_soft);
			searchTypeTheme = (TextView) view.findViewById(R.id.search_type_theme);
			searchTypePic = (TextView) view.findViewById(R.id.search_type_pic);
			searchTypeRing = (TextView) view.findViewById(R.id.search_type_ring);

			searchTypeSoft.setOnClickListener(btnOnclickListener);
			searchTypeTheme.setOnClickListener(btnOnclickListener);
			searchTypePic.setOnClickListener(btnOnclickListener);
			searchTypeRing.setOnClickListener(btnOnclickListener);
			searchTypeSoft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radiobutton_on, 0, 0, 0);
		}
	}

	/**
	 * Makes sure the popup exists, then marks only the row of currentSearchResType; an unknown
	 * type leaves the icons as they are.
	 */
	private void changeSearchMoreWinSelected() {
		createSearcMoreWin();
		switch (currentSearchResType) {
			case 1:
				searchTypeSoft.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_on, 0, 0, 0);
				searchTypeTheme.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				searchTypePic.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				searchTypeRing.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				break;
			case 2:
				searchTypeSoft.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				searchTypeTheme.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_on, 0, 0, 0);
				searchTypePic.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				searchTypeRing.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				break;
			case 4:
				searchTypeSoft.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				searchTypeTheme.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				searchTypePic.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_on, 0, 0, 0);
				searchTypeRing.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				break;
			case 3:
				searchTypeSoft.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				searchTypeTheme.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				searchTypePic.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				searchTypeRing.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_on, 0, 0, 0);
				break;
		}
	}

	/**
	 * Shared by the pager and both hot grids: any touch hides the suggestion list, and returning
	 * false lets the touched view still handle the event.
	 */
	View.OnTouchListener onTuchListenr = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			mMatchList.setVisibility(View.GONE);
			return false;
		}
	};

	/**
	 * One click handler, chosen by view id, for the search bar, both popups, the hot page, the
	 * history page and the filter bar.
	 */
	OnClickListener btnOnclickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.id_btn_search_option:
					createSearcMoreWin();
					NdWrapAnalytics.onEvent(mContext, 160024);
					searchMoreWin.showAsDropDown(mSearchBtn,
							ScreenUtil.dip2px(-45),
							ScreenUtil.dip2px(0));
					if (mMatchList.getVisibility() == View.VISIBLE) {
						mMatchList.setVisibility(View.GONE);
					}
					break;
				// Clearing the text fires the watcher with length 0, which hides the clear icon
				// and returns to state 0.
				case R.id.id_iv_search_del_key:
					mAutoSearch.setText("");
					mAutoSearch.requestFocus();
					break;
				// clearFocus before searching stops showSearchList from posting suggestions, and
				// changeSearchBack resets the filter choices so a plain search does not carry them
				// over.
				case R.id.id_btn_search:
					NdWrapAnalytics.onEvent(mContext, 200065);
					LogUtil.d("UserAction", "点击了搜索-找APP");
					String key = mAutoSearch.getText().toString();
					mAutoSearch.clearFocus();
					changeSearchBack();
					onSearch(key, currentSearchResType);
					break;
				case R.id.id_btn_search_history_clean:
					onCreateDialog(11).show();
					if (mMatchList.getVisibility() == View.VISIBLE) {
						mMatchList.setVisibility(View.GONE);
					}
					break;
				// The whole row toggles its checkbox, so the row rather than the box alone is the
				// tap target.
				case R.id.id_ll_search_filter_tuijian:
					if (officialCheck.isChecked()) {
						officialCheck.setChecked(false);
					} else {
						officialCheck.setChecked(true);
					}
					break;
				case R.id.id_ll_search_filter_chinses:
					if (chineseCheck.isChecked()) {
						chineseCheck.setChecked(false);
					} else {
						chineseCheck.setChecked(true);
					}
					break;
				// isFilterSearch makes the next getSearchAppView apply the checkbox and ad
				// settings; that method then clears the flag.
				case R.id.id_btn_search_filter:
					if (searchFilterWin != null && searchFilterWin.isShowing()) {
						searchFilterWin.dismiss();
					}
					String appkey = mAutoSearch.getText().toString();
					mAutoSearch.clearFocus();
					isFilterSearch = true;
					onSearch(appkey, currentSearchResType);
					break;
				// Retry reruns the hot request and hides the empty state; nothing happens before
				// the hot page exists.
				case R.id.btn_main_retry:
					if (mHotMgr != null) {
						mHotMgr.doRequest();
						emptLayout.setVisibility(View.GONE);
					}
					break;
				// The type rows set currentSearchResType first because setPopupWinSelected reads
				// it to pick labels and rerun the search.
				case R.id.search_type_soft:
					currentSearchResType = 1;
					setPopupWinSelected();
					mAutoSearch.setHint(getString(R.string.input_search_soft_key));

					break;
				case R.id.search_type_theme:

					currentSearchResType = 2;
					mAutoSearch.setHint(getString(R.string.input_search_pic_key));
					setPopupWinSelected();
					break;
				case R.id.search_type_pic:

					currentSearchResType = 4;
					mAutoSearch.setHint(getString(R.string.input_search_theme_key));
					setPopupWinSelected();

					break;
				case R.id.search_type_ring:
					currentSearchResType = 3;
					mAutoSearch.setHint(getString(R.string.input_search_ring_key));
					setPopupWinSelected();
					break;
				case R.id.id_btn_search_hot_change:
					// 热门关键字更换按钮点击事件。
					NdWrapAnalytics.onEvent(mContext, 160022);
					// Sets the manager's change-button flag before asking it for new hot items.
					mHotMgr.setHotChangeBtnSign(true);
					mHotMgr.doRequest();
					if (mMatchList.getVisibility() == View.VISIBLE) {
						mMatchList.setVisibility(View.GONE);
					}
					break;
				default:
					break;
			}

		}

	};

	/**
	 * Closes the type popup, relabels the search button, marks the chosen row and reruns the
	 * current text as a search of the new type without a toast, then logs an event for that type.
	 * currentSearchResType already equals resType when onSearch runs, so onSearch skips its own
	 * relabel.
	 */
	private void setPopupWinSelected() {
		if (searchMoreWin.isShowing()) {
			searchMoreWin.dismiss();
		}
		switch (currentSearchResType) {
			case 1:
				mSearchBtn.setText(R.string.search_soft);
				mAutoSearch.clearFocus();
				searchTypeSoft.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_on, 0, 0, 0);
				searchTypeTheme.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				searchTypePic.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				searchTypeRing.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				onSearch(mAutoSearch.getText().toString(), 1, false);
				NdWrapAnalytics.onEvent(mContext, 150551);
				break;
			case 2:
				mSearchBtn.setText(R.string.search_theme);
				mAutoSearch.clearFocus();
				searchTypeSoft.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				searchTypeTheme.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_on, 0, 0, 0);
				searchTypePic.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				searchTypeRing.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				onSearch(mAutoSearch.getText().toString(), 2, false);
				NdWrapAnalytics.onEvent(mContext, 150552);
				break;
			case 4:
				mSearchBtn.setText(R.string.search_pic);
				mAutoSearch.clearFocus();
				searchTypeSoft.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				searchTypeTheme.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				searchTypePic.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_on, 0, 0, 0);
				searchTypeRing.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				onSearch(mAutoSearch.getText().toString(), 4, false);
				NdWrapAnalytics.onEvent(mContext, 150553);
				break;
			case 3:
				mSearchBtn.setText(R.string.search_ring);
				mAutoSearch.clearFocus();
				searchTypeSoft.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				searchTypeTheme.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				searchTypePic.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_off, 0, 0, 0);
				searchTypeRing.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.radiobutton_on, 0, 0, 0);
				onSearch(mAutoSearch.getText().toString(), 3, false);
				NdWrapAnalytics.onEvent(mContext, 150554);
				break;
		}

	}

	/**
	 * 搜索
	 * 
	 * @param basekey 基本关键词
	 * @param resType 搜索类型
	 */
	public void onSearch(String basekey, String pub, String pname, int type, int resType) {
		// Every search ends up here. If keyword, pub and pname are all empty, only a toast
		// appears. Otherwise old results are removed, pending suggestions cancelled and the
		// keyboard hidden. Only type 0 then syncs the search type, records history, builds the
		// result page and switches to state 2; other types just clear the result area.
		if (TextUtils.isEmpty(basekey) && TextUtils.isEmpty(pub) && TextUtils.isEmpty(pname)) {
			ToastUtil.showToast(mContext, R.string.search_content_error);
		} else {

			mSearchResultLayout.removeAllViews();
			mHandler.removeMessages(0);
			ActivityMethodUtil.createHideInputMethod(this, mSearchBtn);
			if (type == 0) {
				// A type change coming from a hot or history item updates the button title and the
				// popup marks here.
				if (currentSearchResType != resType) {
					mSearchBtn.setText(getTitleByResType(resType));
					currentSearchResType = resType;
					changeSearchMoreWinSelected();
				}
				// History is added after currentSearchResType is synced, so the duplicate check in
				// addSearchKey compares against the new type.
				addSearchKey(basekey, resType);

				int pos = getPosByResType(resType);
				View view = createSearchResultView(pos, basekey);
				view.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				mSearchResultLayout.addView(view);
				setState(2);
			}
		}
	}
	
	/**
	 * what 0 carries the typed text and starts the suggestion request once the delay has passed;
	 * what 1 shows the soft keyboard for the search box.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
				case 0:
					LogUtil.d("SearchActivity", "handler_search");
					String keyword = msg.obj.toString();
					requestRecommendWords(keyword);
					break;

				case 1:
					InputMethodManager inputManager = (InputMethodManager) SearchActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					inputManager.showSoftInput(mAutoSearch, 0);
					break;
			}
		}
	};

	// 软件查找结果处理
	private View createSearchResultView(int pos, String key) {
		// Hides the filter bar for every new result; getSearchAppView shows it again for a
		// filtered search. Every page index builds the app result list.
		filterView.setVisibility(View.GONE);
		View mViews = null;
		switch (pos) {
			case 0:
				mViews = getSearchAppView(key);
				break;
			default:
				mViews = getSearchAppView(key);
		}
		return mViews;
	}

	/**
	 * Inflates a list with pulling turned off, creates a SearchAppAdapter for the key, applies
	 * filter settings only when isFilterSearch is set, and starts the request. Filter values:
	 * official checked gives marktype 1, Chinese checked gives isCn 1, and adState is the chosen
	 * ad option index.
	 */
	private View getSearchAppView(String key) {
		View view = mImflater.inflate(R.layout.pull_listview, null);
		PullToRefreshListView listView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		listView.setPullEnable(false);
		final SearchAppAdapter adapter = new SearchAppAdapter(this, listView, key, view);
		if (isFilterSearch) {
			int marktype = 0;
			int isCn = 0;
			if (officialCheck.isChecked()) {
				marktype = 1;
			}
			if (chineseCheck.isChecked()) {
				isCn = 1;
			}
			adapter.setFilterUrl(key, marktype, adState, isCn);
			filterView.setVisibility(View.VISIBLE);
			// The flag works once, so the next plain search is unfiltered.
			isFilterSearch = false;
		}
		adapter.setDataoadFinishListener(dataLoadListener);
		adapter.request();
		listView.requestFocus();
		listView.setLongClickable(true);
		gestureDetector = new GestureDetector(new myGestureListener());
		listView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		// Touch tracking for the filter bar. The down Y is stored in downPosition, and a release
		// more than 1 pixel above it hides a visible filter bar. While the first row is visible
		// and data has loaded, a drag more than 10 pixels down shows the bar: down at 200 and a
		// move to 215 gives 15 > 10. Returning false keeps normal list scrolling.
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downPosition = event.getY();
						if (mMatchList.getVisibility() == View.VISIBLE) {
							mMatchList.setVisibility(View.GONE);
						}
						break;
					case MotionEvent.ACTION_UP:
						if (event.getY() - downPosition < -1
								&& filterView.getVisibility() == View.VISIBLE) {
							if (searchFilterWin != null && searchFilterWin.isShowing()) {
								searchFilterWin.dismiss();
							}
							filterView.setVisibility(View.GONE);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if (listView.getFirstVisiblePosition() == 0) {
							LogUtil.d(TAG, "isFilterState" + isFilterState);
							if (isFilterState) {
								if (filterView.getVisibility() == View.GONE) {
									if (event.getY() - downPosition > 10) {
										filterView.setVisibility(View.VISIBLE);
									}
								}
							}
						}
						break;
						
				}
				return false;
			}
		});
		return view;
	}

	/**
	 * Logs the fling velocity and otherwise keeps the default gesture behaviour.
	 */
	class myGestureListener extends SimpleOnGestureListener {
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			LogUtil.d("Moving", " 位移 " + velocityX);
			return super.onFling(e1, e2, velocityX, velocityY);
		}

	}

	/**
	 * Y of the last ACTION_DOWN on the result list, compared against later move and up events.
	 */
	private float downPosition = 0;
	private int movingH = 0;

	/**
	 * Only a finished load enables drag-to-show for the filter bar; a false report changes
	 * nothing.
	 */
	private SearchAppAdapter.DataLoadFinishListener dataLoadListener = new SearchAppAdapter.DataLoadFinishListener() {
		public void dataLoadFinish(boolean isFinish) {
			if (isFinish) {
				isFilterState = true;
			}
		}
	};

	/**
	 * Binds the filter bar and its controls. The two checkbox rows and the filter button go
	 * through btnOnclickListener, while the ad row gets its own handler.
	 */
	private void initFilterView() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100, 100);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		filterView = (View) findViewById(R.id.searchlist);
		officialCheck = (CheckBox) filterView.findViewById(R.id.id_cb_search_filter_tuijian);
		chineseCheck = (CheckBox) filterView.findViewById(R.id.id_cb_search_filter_chinese);
		adTitleBtn = (TextView) filterView.findViewById(R.id.id_btn_search_filter_ad);
		final ImageView adActionIcon = (ImageView) filterView
				.findViewById(R.id.id_iv_search_filter_ad_arrowhead);
		final RelativeLayout adlayout = (RelativeLayout) filterView
				.findViewById(R.id.id_rl_search_filter_ad_status);
		RelativeLayout officalLayout = (RelativeLayout) filterView
				.findViewById(R.id.id_ll_search_filter_tuijian);
		officalLayout.setOnClickListener(btnOnclickListener);

		RelativeLayout chineseLayout = (RelativeLayout) filterView
				.findViewById(R.id.id_ll_search_filter_chinses);
		chineseLayout.setOnClickListener(btnOnclickListener);
		TextView filterBtn = (TextView) filterView.findViewById(R.id.id_btn_search_filter);
		filterBtn.setOnClickListener(btnOnclickListener);

		final AdAdater adAdapter = new AdAdater(SearchActivity.this, getResources()
				.getStringArray(R.array.ad_arry));
		// The ad popup is built on the first tap, as wide as the tapped row plus 25 dp. Picking an
		// option sets the title, stores its index in adState and closes the popup. Later taps
		// toggle the popup and swap the arrow icon, and showing it reselects the stored adState.
		adlayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (searchFilterWin == null) {
					ListView adItemList = new ListView(SearchActivity.this);
					searchFilterWin = new PopupWindow(adItemList,
							v.getWidth() + ScreenUtil.dip2px(25),
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					searchFilterWin.setBackgroundDrawable(new BitmapDrawable());
					searchFilterWin.setFocusable(true);
					searchFilterWin.setOutsideTouchable(true);
					adItemList.setDivider(getResources().getDrawable(
							R.drawable.search_filter_ad_padding_line));
					adItemList.setBackgroundResource(R.drawable.filter_ad_shangla);
					adItemList.setAdapter(adAdapter);
					adItemList.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int pos,
								long id) {
							String[] strs = getResources().getStringArray(R.array.ad_arry);
							adTitleBtn.setText(strs[pos]);
							adActionIcon.setImageResource(R.drawable.search_filter_bg);
							adAdapter.setSelect(pos);
							adState = pos;
							searchFilterWin.dismiss();
						}
					});
				}
				if (searchFilterWin.isShowing()) {
					searchFilterWin.dismiss();
					adActionIcon.setImageResource(R.drawable.search_filter_bg);
				} else {
					adAdapter.setSelect(adState);
					searchFilterWin.showAsDropDown(v, -ScreenUtil.dip2px(11), 0);
					adActionIcon.setImageResource(R.drawable.search_filter_bg2);
				}
			}
		});
	}

	/**
	 * Resets the filter bar to its defaults: hidden, both boxes unchecked, the first ad option and
	 * adState 0. It also disables drag-to-show until the next load finishes.
	 */
	private void changeSearchBack() {
		if (filterView != null) {
			filterView.setVisibility(View.GONE);
			isFilterState = false;
			officialCheck.setChecked(false);
			chineseCheck.setChecked(false);
			adTitleBtn.setText(getResources().getStringArray(R.array.ad_arry)[0]);
			adState = 0;
		}
	}

}
