/*
 * Builds the game screen as a pager with three fixed pages (new games with an ad header, a game
 * rank, and recommended games) and then sets the action bar title. onCreate sets the layout,
 * builds the pager, and sets the title. initPager fills titleResIds before building the adapter.
 * The adapter's getView maps a page index to an analytics event and a view loaded from UrlManager
 * URLs.
 */
package com.belnevio.android.teltatro.gameserver;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.common.util.ListViewUtility;
import com.belnevio.android.teltatro.soft.RankOverallView;
import com.belnevio.android.teltatro.viewpager.CustomPagerAdapter;

public class GameActivity extends NdAnalyticsActivity {
	/**
	 * 获取上下文信息
	 */
	Context mContext = null;

	/**
	 * 解析xml文件
	 */
	LayoutInflater mImflater = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获得上下文信息
		mContext = this;

		mImflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 加载主视图
		setContentView(R.layout.activity_game);
		setIsScrollFinish(true);
		initPager();
		initActionBar();
	}

	/**
	 * 初始化ViewPager
	 */
	private void initPager() {
		// The order of these ids is the page order, so indexes 0, 1 and 2 must stay in step with
		// the cases in getView. The array has to be set before initAdapter, which hands this field
		// to the adapter's constructor.
		titleResIds = new int[] { R.string.game_title_new,
				R.string.game_title_rank, R.string.game_title_recommend, };

		PagerAdapter adapter = initAdapter();

		CustomPagerAdapter.initFixedViewFlow(this, titleResIds,
				adapter, 0);
	}

	/** For ViewPager */
	private int[] titleResIds = null;

	private PagerAdapter initAdapter() {
		PagerAdapter adapter = new CustomPagerAdapter(this.titleResIds) {
			@Override
			public View getView(int pos) {
				// Each call logs its page's analytics event before building the view; any index
				// other than 0 to 2 gets null.
				switch (pos) {
				case 0: {
					/*
					 * new
					 */
					NdWrapAnalytics.onEvent(mContext, 110303);
					return getNewView(
							UrlManager.getAdUrl(4, 2),
							UrlManager.getGameListUrl(1));
				}
				case 1:
					/*
					 * Rank
					 */
					NdWrapAnalytics.onEvent(mContext, 110304);
					return getRankView(UrlManager.getRankGame(1));
				case 2:
					/*
					 * Recommend
					 */
					NdWrapAnalytics.onEvent(mContext, 110306);
					return getBestsellGameView(
							UrlManager.getAdUrl(6, 2),
							UrlManager.getBestsellGameListUrl(1));
				default:
					break;
				}
				return null;
			}
		};

		return adapter;
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		// 设置标题文字
		ActionBarUtility.initTitle(this, R.string.home_game);
	}

	/**
	 * 获取游戏最新的ListView，包含广告
	 * 
	 * @param adUrl
	 *            广告的url地址
	 * @param url
	 *            软件的url地址
	 * @return 包含广告的ListView
	 */
	View getNewView(String adUrl, String url) {
		// Both list pages pass the same resource id; only this one goes through getListView2, with
		// the two extra flags given here.
		return ListViewUtility.getListView2(this, adUrl, url, false,
				2131231494, true);
	}

	/**
	 * 获取排行榜软件的View
	 * 
	 * @param url
	 *            排行榜的url地址
	 * @return 获取得到项目的View
	 */
	View getRankView(String url) {
		// The rank page is built by RankOverallView with null as its third argument, and only its
		// view is kept.
		RankOverallView rank = new RankOverallView(mContext, url, null);
		return rank.getRankView();
	}

	/**
	 * 获取推荐的View
	 * 
	 * @param adUrl
	 *            广告的url地址
	 * @param url
	 *            推荐的软件url地址
	 * @return 项目的View
	 */
	View getBestsellGameView(String adUrl, String url) {
		return ListViewUtility.getListView(this, adUrl, url,
				2131231494);
	}

}
