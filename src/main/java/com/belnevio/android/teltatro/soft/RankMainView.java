/*
 * Activity that hosts three ranking tabs (free apps, free games, overall) in a fixed view pager
 * whose pages are built on demand by a CustomPagerAdapter. Each page creates its own list view
 * object from a URL returned by UrlManager. Selecting a tab sends a numeric analytics event and
 * writes a user-action log. onPause records the pager's current view under tab_ranking with
 * CustomPagerAdapter. The back key is returned unhandled.
 */
package com.belnevio.android.teltatro.soft;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.LazyViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsWithSidebarActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.viewpager.CustomPagerAdapter;
import com.belnevio.android.teltatro.viewpager.CustomViewPager;

public class RankMainView extends NdAnalyticsWithSidebarActivity {
    /**
     * Overwritten with the URL of whichever page getView built most recently; it does not track
     * the visible tab.
     */
    private String url;
    private Context mContext;

    private int[] titleResIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.main_fast);
        initPager();
        initActionBar();
        
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        //设置当前pageView为rankingListView
        LazyViewPager viewpager = (LazyViewPager) findViewById(R.id.viewpager);
        if (viewpager != null) {
            // The null check covers a layout without a viewpager id; the current page view is
            // handed to CustomPagerAdapter under the ranking tab id.
            CustomPagerAdapter.setPerView(R.id.tab_ranking, viewpager.getCurrentView());
        }
    }
    private void initActionBar() {
        ActionBarUtility.initMainTitle(this, R.string.tab_title_ranking);
        ActionBarUtility.initManageBtn(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns false without calling super, so this activity does not consume the key
            // and the event is left for other handlers.
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * init pager.
     */
    private void initPager() {
        // Array order fixes the tab positions: 0, 1 and 2 here match the switch cases in
        // onPageSelected and getView.
        titleResIds = new int[] { R.string.ranking_free_app, R.string.ranking_free_game, R.string.ranking_total };
        PagerAdapter pagerAdapter = initAdapter();
        CustomViewPager viewPager = CustomPagerAdapter.initFixedViewFlow(this, titleResIds, pagerAdapter, 0);
        viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Each tab position maps to one analytics event id and one log message; any other
                // position records nothing.
                switch (position) {
                case 0:
                    NdWrapAnalytics.onEvent(mContext, 190001);
                    LogUtil.d("UserAction", "\u70b9\u51fb\u4e86\u6392\u884c-TAB-\u514d\u8d39\u5e94\u7528\u7a0b\u5f0f");
                    break;
                case 1:
                    NdWrapAnalytics.onEvent(mContext, 200064);
                    LogUtil.d("UserAction", "\u70b9\u51fb\u4e86\u6392\u884c-TAB-\u514d\u8d39\u6e38\u620f");
                    break;
                case 2:
                    LogUtil.d("UserAction", "\u70b9\u51fb\u4e86\u6392\u884c-TAB-\u603b\u6392\u884c\u699c");
                    NdWrapAnalytics.onEvent(mContext, 190002);
                    break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * @return the pagerAdapter.
     */
    private PagerAdapter initAdapter() {
        CustomPagerAdapter adapter = new CustomPagerAdapter(titleResIds) {
            @Override
            public View getView(int position) {
                // Stays null for any position outside 0–2.
                View mViews = null;
                switch (position) {
                case 0:
                    // Positions 0 and 1 both build a RankingListView and differ only in URL;
                    // position 2 uses RankOverallView instead.
                    url = UrlManager.getCurrentHotApp(1);
                    RankingListView rankView = new RankingListView(mContext, url, null);
                    mViews = rankView.getRankView();
                    break;
                case 1:
                    url = UrlManager.getCurrentHotGame(1);
                    RankingListView rankViewGame = new RankingListView(mContext, url, null);
                    mViews = rankViewGame.getRankView();
                    break;
                case 2:
                    url = UrlManager.getOverallRank(1);
                    RankOverallView overallView = new RankOverallView(mContext, url, null);
                    mViews = overallView.getRankView();
                    break;
                default:
                    break;
                }
                return mViews;
            }
        };
        return adapter;
    }
}
