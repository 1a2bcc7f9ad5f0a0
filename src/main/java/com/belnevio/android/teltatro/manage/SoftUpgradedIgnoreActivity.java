/*
 * Shows the apps whose updates the user has set aside, on two swipeable tabs: one fed by ignore
 * records with flag 0, the other by records with flag 1. loadData turns each stored record into a
 * MyAppBean by checking that the package is still installed and that the shared update map still
 * marks it ignored, dropping stale records on the way. The two lists are owned here and handed by
 * reference to the tab adapters built in initView, so they are refilled in place rather than
 * replaced. Upgrade, uninstall and app-change events rerun both loads and rebuild the pager and
 * tab titles.
 */
package com.belnevio.android.teltatro.manage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.LazyViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.bean.MyAppBean;
import com.belnevio.android.teltatro.bean.TNoupdate;
import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.provider.SoftNoupdateProvider;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.viewpager.CustomPagerAdapter;
import com.belnevio.android.teltatro.viewpager.CustomViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 已忽略的升级应用/完全忽略的升级应用
 */
public class SoftUpgradedIgnoreActivity extends NdAnalyticsActivity implements SystemEvent.EventListener {

    private SoftUpgradedExpandAdapter feIgnoreAdapter;
    
    private SoftUpgradedExpandAdapter ignoreAdapter;
    
    Context mContext;

    /**
     * Filled by loadData with flag 0 and shown on the first tab; the tab adapter keeps this same
     * list object, so it must be cleared and refilled, never reassigned.
     */
    protected List<MyAppBean> mIgnoreAppList = new ArrayList<MyAppBean>();

    /**
     * Counterpart for flag 1, shown on the second tab, under the same refill-in-place rule.
     */
    protected List<MyAppBean> mFeIgnoreAppList = new ArrayList<MyAppBean>();

    private PagerAdapter pagerAdapter;

    private CustomViewPager viewPager;

    private int[] titleResIds;

    public String[] titles;

    private View contentLayout;

    /**
     * Index of the last selected tab, updated by the page listener and passed back in whenever
     * initView rebuilds the pager.
     */
    private int currentPager = 0;
    
    LayoutInflater mImflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setIsScrollFinish(true);
        // mContext must be set before loadData below, which calls getPackageManager on it;
        // mImflater likewise must exist before initView inflates the tab pages.
        mContext = this;
        mImflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 清楚卸载的应用忽略数据
        SoftNoupdateProvider.getInstancee(this).clearUninstallData(mContext);
        // 初始化界面数据
        setContentView(2130903390);
        ActionBarUtility.initTitle(this, 2131297289);
        contentLayout = findViewById(2131230898);
        contentLayout.setVisibility(View.VISIBLE);
        // Both lists are loaded before initView so the adapters it creates start with data.
        loadData(mIgnoreAppList, 0);
        loadData(mFeIgnoreAppList, 1);
        initView();
        initBackBtn();
        // Each listener added here is removed in onDestroy, so the three registrations and
        // removals must stay paired.
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE,this);
    }

    @Override
    protected void onDestroy() {
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
        super.onDestroy();
    }

    /**
     * 加载数据
     * 
     * @param appList
     * @param isForever
     */
    public void loadData(List<MyAppBean> appList, int isForever) {
        // The flag, 0 or 1, selects which ignore records are fetched; a null result leaves the
        // list empty after the clear below.
        List<TNoupdate> tNoList = SoftNoupdateProvider.getInstancee(this).findIgnoreRecord(isForever);
        // 先重置列表数据
        appList.clear();
        if (tNoList != null) {
            PackageInfo mPackageInfo;
            ApplicationInfo app;
            for (TNoupdate bean : tNoList) {
                // 掉用给定的package Name获取包信息 不存在则不加入列表
                try {
                    // A record whose package is no longer installed throws NameNotFoundException
                    // and is skipped without touching the stored record.
                    mPackageInfo = mContext.getPackageManager().getPackageInfo(bean.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }
                app = mPackageInfo.applicationInfo;

                // 从升级列表中获取忽略需要的数据
                MyAppBean appBean = getAppBean(app.packageName);
                // A null here means getAppBean found no ignored entry for the package and has
                // already deleted its record.
                if (appBean == null) {
                    continue;
                }
                appBean.packageName = bean.getPackageName();
                appBean.applicationInfo = app;
                appBean.version = mPackageInfo.versionName;
                // The version fields start from the package info and the stored record, then are
                // overwritten by the installed-app snapshot when one exists.
                appBean.versionCode = bean.getVersionCode();
                // 用已安装应用信息同步
                InstalledAppBean installedBean = SoftUtil.getInstalledAppBean(mContext, appBean.packageName);
                if (installedBean != null) {
                    appBean.applicationInfo = installedBean.packageInfo.applicationInfo;
                    appBean.version = installedBean.versionName;
                    appBean.versionCode = installedBean.versionCode;
                }
                // Inserting at index 0 reverses the record order: records A, B, C end up listed as
                // C, B, A.
                appList.add(0, appBean);
            }
        }
    }

    /**
     * Builds the display bean from the shared update map's entry for the package, copying the
     * newer version, size, price and detail fields. When the map has no entry or the entry's
     * ignore flag is false, it deletes the package's ignore record as a side effect and returns
     * null, so each loadData call also prunes such records.
     */
    MyAppBean getAppBean(String pkgName) {
        Map<String,InstalledAppBean> upgradeMap = InstalledAppUpdate.getMap();
        InstalledAppBean bean = upgradeMap.get(pkgName);
        if (bean == null || !bean.ignore) {
            SoftNoupdateProvider.getInstancee(this).delete(pkgName);
            return null;
        }
        MyAppBean appBean = new MyAppBean();
        appBean.downloadUrl = bean.downloadUrl;
        appBean.newVersion = bean.versionName;
        appBean.newVersionCode = bean.versionCode;
        appBean.label = bean.name;
        // upgradeSize and size both take the same bean.size value.
        appBean.upgradeSize = bean.size;
        appBean.resId = bean.resId;
        appBean.price = bean.price;
        appBean.updateDetail = bean.updateDetail;
        appBean.size = bean.size;
        return appBean;
    }

    /* (non-Javadoc)
     * @see com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        NdWrapAnalytics.onEvent(mContext, 170045);
    }
    
    /* (non-Javadoc)
     * @see com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Passes the window's decor view to PandaImageHelper.removeImage each time the screen
        // leaves the foreground.
        PandaImageHelper.removeImage(getWindow().getDecorView());
    }
    
    // ********************* 界面设定 ********************* //

    /**
     * 初始化回退按钮
     */
    private void initBackBtn() {
        Button search = (Button) findViewById(2131230971);
        search.setVisibility(View.GONE);
        // 回到页面的左上角返回按钮
        Button backBtn = (Button) findViewById(2131230895);
        // The back button is only wired when the layout contains it; it closes the screen the same
        // way the back key does.
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
    void initView() {
        // Tab counts come from the provider's record counts, not from the list sizes, so a record
        // still stored but skipped by loadData for an uninstalled package is still counted.
        int ignoreNum = SoftNoupdateProvider.getInstancee(this).getCount(0);
        int feIgnoreNum = SoftNoupdateProvider.getInstancee(this).getCount(1);
        titleResIds = new int[] { 2131296841,
                2131296842};
        titles = new String[titleResIds.length];
        // For example, a count of 3 gives the first title's string followed by "(3)".
        titles[0] = getString(titleResIds[0]) + "(" + ignoreNum + ")";
        titles[1] = getString(titleResIds[1]) + "(" + feIgnoreNum + ")";
        pagerAdapter = initAdapter();
        // initView is called again from onEvent, so each reload builds a new adapter and pager,
        // opening on the currentPager tab.
        viewPager = CustomPagerAdapter.initFixedViewFlow(this, titles, pagerAdapter, currentPager);
        viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPager = position;
            }
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    /**
     * 初始化分页适配器
     */
    private PagerAdapter initAdapter() {
        PagerAdapter mAdapter = new CustomPagerAdapter(titleResIds) {
            @Override
            public View getView(int position) {
                View view = null;
                // Position 0 maps to the flag-0 list and 1 to the flag-1 list; any other position
                // returns null.
                switch (position) {
                    case 0:
                        view = getIgnoreView();
                        break;
                        
                    case 1:
                        view = getFeIgnoreView();
                        break;
                }
                return view;
            }
        };
        return mAdapter;
    }
    private View getIgnoreView() {
        View view = mImflater.inflate(2130903395, null);
        ListView listView = (ListView) view.findViewById(2131231472);
        View headview = mImflater.inflate(2130903233, null);
        listView.addHeaderView(headview);
        // A new adapter is created each time this page is built and the field keeps only the
        // latest one; it is given mIgnoreAppList itself, so later loadData calls change its source
        // list.
        ignoreAdapter = new SoftUpgradedExpandAdapter(this, null, mIgnoreAppList,null);
        ignoreAdapter.setListView(listView);
        return view;
    }
    private View getFeIgnoreView() {
        View view = mImflater.inflate(2130903395, null);
        ListView listView = (ListView) view.findViewById(2131231472);
        View headview = mImflater.inflate(2130903233, null);
        listView.addHeaderView(headview);
        feIgnoreAdapter = new SoftUpgradedExpandAdapter(this, null, mFeIgnoreAppList,null);
        feIgnoreAdapter.setListView(listView);
        return view;
    }
    
    // ********************* 按键操作 ********************* //

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key closes the screen on key release and consumes the event; other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    // ********************* 事件接收 ********************* //

    /* (non-Javadoc)
     * @see com.belnevio.android.teltatro.data.SystemEvent.EventListener#onEvent(int, android.content.Intent)
     */
    @Override
    public void onEvent(int eventType, Intent data) {
        // Only these three event types trigger a reload, matching the three listeners registered
        // in onCreate.
        if (eventType == SystemEventConst.EVENT_TYPE_UPGRADE || 
                eventType == SystemEventConst.EVENT_TYPE_UNINSTALL ||
                eventType==SystemEventConst.EVENT_TYPE_APP_CHANGE) {
            // The lists are reloaded first, then the pager and tab titles are rebuilt for all
            // three events.
            loadData(mIgnoreAppList, 0);
            loadData(mFeIgnoreAppList, 1);
            initView();
        }
    }

}
