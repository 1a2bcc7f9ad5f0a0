/*
 * Lists the apps returned by SoftUtil.getPhoneCanMoveAppList and getSDCardAppList in two pager
 * tabs, with usage bars for data storage and external storage. Creation, the
 * external-applications-available broadcast and install events all lead to initData, which clears
 * the content area and builds it again. initView picks one of three layouts from two StorageUtil
 * checks. In the pager case each tab that has apps creates a SoftMoveAdapter and keeps it in a
 * field, so the next rebuild or onDestroy can unregister it. setSpaceView then refreshes both
 * usage bars.
 */
package com.belnevio.android.teltatro.softmove;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.LazyViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.common.view.LoadingView;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.content.StorageUtil;
import com.belnevio.android.teltatro.viewpager.CustomPagerAdapter;
import com.belnevio.android.teltatro.viewpager.CustomViewPager;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.teltatro.sdk.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 应用搬家
 * 
 */
public class SoftMoveActivity extends NdAnalyticsActivity implements SystemEvent.EventListener {

    private Context mContext;
    /** 内容视图 */
    private LinearLayout contentLayout;
    private LoadingView mLoadView;
    /**
     * Last page selected in the pager. It lives outside initData, so a rebuild opens the pager on
     * the same tab again.
     */
    private int curIndex = 0;
    /**
     * Adapters from the latest build. Each stays null until its tab is built with a non-empty
     * list, which is why every unregister call checks for null first.
     */
    SoftMoveAdapter mPhoneAdapter;
    SoftMoveAdapter mSDAdapter;
    PagerAdapter pagerAdapter;
    /**
     * Two fixed decimals for the free-space figures, e.g. 3.14159 is shown as 3.14.
     */
    DecimalFormat mFormat = new DecimalFormat("0.00");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.softmovelayer);
        mContext = this;
        // The receiver and the install listener registered here are both removed in onDestroy.
        IntentFilter fileFilter = new IntentFilter();
        fileFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
        registerReceiver(myBroadcast, fileFilter);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        ActionBarUtility.initTitle(this, R.string.app_name_softmove_title);
        mLoadView = new LoadingView(this);
        contentLayout.addView(mLoadView.getView());
        // Runs last because it needs contentLayout and mLoadView, both set just above.
        initData();
    }
    
    private BroadcastReceiver myBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only this action, but the action is still checked before
            // rebuilding.
            if(intent.getAction().equals(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)){
                initData();
            }
        }
        
    };
    
    /**
     * Rebuilds the whole screen: called at creation, on the external-apps broadcast and on install
     * events. removeAllViews drops the previous pager or placeholder so views do not pile up, and
     * the previous adapters stop listening so they do not pile up in the event registry.
     */
    private void initData(){
        if (mPhoneAdapter != null) {
            mPhoneAdapter.unregisterSystemEvent();
        }
        if (mSDAdapter != null) {
            mSDAdapter.unregisterSystemEvent();
        }
        contentLayout.removeAllViews();
        mLoadView.showViewLoading();
        initView();
        contentLayout.removeView(mLoadView.getView());
        // The usage bars are refreshed on every rebuild, whichever layout initView chose.
        setSpaceView();
    }
    
    private void initView(){
        // Three outcomes: no SD card gives one placeholder layout, an SD card without external
        // space gives another, and only when both checks pass is the two-tab pager built.
        if (StorageUtil.isSdExsit()) {
            if (StorageUtil.isExistExternalMemorySpace()) {
                contentLayout.addView(View.inflate(mContext, R.layout.a_nd_viewflow, null));
                // Title order must match the positions in initAdapter: 0 is the phone list and 1
                // is the SD card list.
                String[] titleStrs = {mContext.getString(R.string.soft_move_in_phone), mContext.getString(R.string.soft_move_in_sdcard)};
                pagerAdapter = initAdapter(new int[]{2131296905, 2131296906});
                CustomViewPager customViewPager = CustomPagerAdapter.initFixedViewFlow(this, titleStrs,
                        pagerAdapter, curIndex);
                customViewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
                    
                    @Override
                    public void onPageSelected(int position) {
                        // Only the selected page is recorded; the scroll callbacks are not needed.
                        curIndex = position;
                    }
                    
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }
                    
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            } else {
                contentLayout.addView(View.inflate(mContext, R.layout.a_nd_remove_application_nosd_and_memory, null));
            }
        } else {
            contentLayout.addView(View.inflate(mContext, R.layout.a_nd_remove_application_nomemory, null));
        }
    }

    /**
     * Builds the pager adapter with fixed tabs. Position 0 gets the phone view, 1 gets the SD card
     * view, and any other position gets null.
     */
    private PagerAdapter initAdapter(int[] titleResIds) {
        PagerAdapter mAdapter = new CustomPagerAdapter(titleResIds) {

            @Override
            public View getView(int position) {
                View mView = null;
                switch (position) {
                    case 0:
                        mView = getPhoneAppView();
                        break;
                    case 1:
                        mView = getSDCardAppView();
                        break;
    
                    default:
                        break;
                }
                return mView;
            }
        
    };
    return mAdapter;

    }
    
    private View getPhoneAppView(){
        View view;
        // The list is fetched here only to count it and pick the layout; SoftMoveAdapter(false)
        // loads the same list again by itself. For example, 5 apps put "5" into the title and show
        // a list, while 0 apps show the empty layout and leave mPhoneAdapter as it was.
        List<InstalledAppBean> phoneCanMoveAppList = SoftUtil.getPhoneCanMoveAppList(mContext);
        int appSize = phoneCanMoveAppList.size();
        if(appSize > 0){
            view = View.inflate(mContext, R.layout.a_nd_app_list, null);
            TextView mNameTitle = (TextView) view.findViewById(R.id.games_title_name);
            mNameTitle.setText(mContext.getString(R.string.soft_can_move_num, String.valueOf(appSize)));
            ListView applistView = (ListView) view.findViewById(R.id.lv_game_type);
            mPhoneAdapter = new SoftMoveAdapter(mContext,false);
            applistView.setAdapter(mPhoneAdapter);
        }else{
            view = View.inflate(mContext, R.layout.a_nd_viewpage_phone_none_soft, null);
        }
        return view;
    }
    
    private View getSDCardAppView(){
        View view;
        // Same as getPhoneAppView but for the SD card. The adapter gets true, which makes it load
        // getSDCardAppList.
        List<InstalledAppBean> SDCardAppList = SoftUtil.getSDCardAppList(mContext);
        int appSize = SDCardAppList.size();
        if(appSize > 0){
            view = View.inflate(mContext, R.layout.a_nd_app_list, null);
            TextView mNameTitle = (TextView) view.findViewById(R.id.games_title_name);
            mNameTitle.setText(mContext.getString(R.string.soft_can_move_back_num, String.valueOf(appSize)));
            ListView applistView = (ListView) view.findViewById(R.id.lv_game_type);
            mSDAdapter = new SoftMoveAdapter(mContext,true);
            applistView.setAdapter(mSDAdapter);
        }else{
            view = View.inflate(mContext, R.layout.a_nd_viewpage_sdcard_none_soft, null);
        }
        return view;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the activity's own registrations from onCreate and the ones each adapter made in
        // its constructor.
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
        if (mPhoneAdapter != null) {
            mPhoneAdapter.unregisterSystemEvent();
        }
        if (mSDAdapter != null) {
            mSDAdapter.unregisterSystemEvent();
        }
        unregisterReceiver(myBroadcast);
    }
    
    public void setSpaceView(){
    	// Both halves work the same way: read used, free and total, turn them into a percentage,
    	// colour the bar by that percentage and show the free amount.
    	StorageUtil.FileSpaceInfo mInfo = StorageUtil.getDataSpaceInfo();
		// All three values are divided by the same constant, so the percentage below does not
		// depend on it.
		double usedNow = mInfo.getUsed() * 1.0 / 1.073741824E09;
		double freeNow = mInfo.getFree() * 1.0 / 1.073741824E09;
		double totalNow = mInfo.getTotal() * 1.0 / 1.073741824E09;
		// The result is truncated, e.g. used 30 of total 40 gives 75 and 74.9 gives 74. With a
		// total of 0, a used value of 0 gives NaN, which casts to 0, and a positive used value
		// gives Infinity, which casts to Integer.MAX_VALUE.
		int precent = (int) ((usedNow * 100) / totalNow);
		// Looked up in the whole activity layout, not within contentLayout.
		ProgressButton pbMemory = (ProgressButton) findViewById(R.id.sm_memory_cup);
		pbMemory.setProgressDrawalbe(mContext.getResources().getDrawable(getColorBySpace(precent)));
		pbMemory.setProgressOnly(precent);
		TextView tipView = (TextView)findViewById(R.id.soft_move_memory_info);
		tipView.setText(mContext.getString(R.string.soft_memory_text, mFormat.format(freeNow)));
		StorageUtil.FileSpaceInfo sdInfo = StorageUtil.getExternalStorageInfo();
		double sdusedNow = sdInfo.getUsed() * 1.0 / 1.073741824E09;
		double sdfreeNow = sdInfo.getFree() * 1.0 / 1.073741824E09;
		double sdtotalNow = sdInfo.getTotal() * 1.0 / 1.073741824E09;
		int sdprecent = (int) ((sdusedNow * 100) / sdtotalNow);
		ProgressButton pbSd = (ProgressButton) findViewById(R.id.sm_sd_cup);
		pbSd.setProgressDrawalbe(mContext.getResources().getDrawable(getColorBySpace(sdprecent)));
		pbSd.setProgressOnly(sdprecent);
		TextView tipView1 = (TextView)findViewById(R.id.soft_move_sd_info);
		tipView1.setText(mContext.getString(R.string.soft_memory_text, mFormat.format(sdfreeNow)));
    }
    
    /**
     * Picks the bar drawable: 70 and below gives the first id and anything above gives the second,
     * so 75 takes the second.
     */
    public int getColorBySpace(double spaceNow){
    	int colorId;
		if (spaceNow <=70) {
			colorId =  2131165351;
		} else {
			colorId =  2131165352;
		}
		return colorId;
    }

    @Override
    public void onEvent(int eventType, Intent data) {
        // Registered only for EVENT_TYPE_INSTALL, so eventType and data are ignored and the screen
        // is always fully rebuilt.
        initData();
    }

}
