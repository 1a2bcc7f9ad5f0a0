/*
 * Shows a four-page swipeable screen whose pages are topics, a recommendation list, gifts and
 * media, and times how long the user stays on the recommendation page (index 1). Selecting page 1
 * stores a start time. Moving from it to page 0 or 2, pausing while the slide menu is closed, or
 * calling the static DoSlideMenuManagerConditions records a quit time and sends stay-time and
 * item-count analytics events. The static isNotQuitFocusAct flag and static mContext let those
 * static methods see the activity's state. onCreate can also schedule a once-a-day pull-down ad
 * drawer, and an activity result reloads the media page.
 */
package com.belnevio.android.teltatro.focus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.LazyViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsWithSidebarActivity;
import com.belnevio.android.teltatro.activity.common.AdListView;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.business.DialogControlBusiness;
import com.belnevio.android.teltatro.business.FocusActDataBrowsStats;
import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.absListViewAdapter.BaseAbsListViewAdapter;
import com.belnevio.android.teltatro.common.absListViewAdapter.ListViewCol2Adapter;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.common.util.ListViewUtility;
import com.belnevio.android.teltatro.common.view.AdViewFlipperView;
import com.belnevio.android.teltatro.common.view.PullDrawerView;
import com.belnevio.android.teltatro.data.SaveFlowSetting;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.main.GiftView;
import com.belnevio.android.teltatro.main.TopicRecommendView;
import com.belnevio.android.teltatro.media.MediaListAdapter;
import com.belnevio.android.teltatro.media.MediaSource;
import com.belnevio.android.teltatro.util.content.DateUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.viewpager.CustomPagerAdapter;
import com.belnevio.android.teltatro.widget.CoverLayout;
import com.belnevio.android.teltatro.widget.GestureFrameLayout;
import com.belnevio.android.teltatro.widget.slidemenu.SlideMenu;
import com.teltatro.sdk.R;

import java.util.Date;

public class FocusActivity extends NdAnalyticsWithSidebarActivity {
	/**
	 * Set in onCreate and cleared in onDestroy. The static reporting methods send events only
	 * while it is non-null, and the page views built in getView use it as their context.
	 */
	static Context mContext;
	
	GestureFrameLayout mFloatFrameLayout;
	PullDrawerView mPullView;
	LazyViewPager mViewPager;
	LayoutInflater mImflater;
	View mHeaderView;

	private AdListView mListView;
	private MediaListAdapter adapter;
	private int[] titleResIds;
	/**
	 * Index of the last selected page, updated in onPageSelected and starting at 0. onPause and
	 * onResume read it to decide whether page-1 statistics apply.
	 */
	private int nPosition=0;
	private TextView guide = null;
	private ImageView imgLife = null;
	private ImageView imgRank = null;
	
	/**
	 * True while a stay on page 1 is open and not yet reported, set on selecting page 1 or through
	 * setFocusActState. DoWithOtherConditions clears it after reporting. Because it is static, it
	 * outlives any single instance.
	 */
	private static boolean isNotQuitFocusAct = false;

	
	private final int TIPS_TIMES = 15;
    private  boolean hasClicked = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before initPager, because the pages that the adapter creates use the static
		// mContext.
		mContext = this;
		
		mImflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		setContentView(R.layout.focus_main_activity);		
	
		initPager();
		initActionBar();
		
		// Installs a no-op listener for request end. After an EVENT_TYPE_AD_TODAY event, onEvent
		// replaces it with one that calls getSize.
		InstalledAppUpdate.setOnRequestEndListener(new InstalledAppUpdate.OnRequesEndListener() {
			
			@Override
			public void onRequestEnd() {
				
			}
		});
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_AD_TODAY, this);
		// The drawer is scheduled only when the one-key-install flag is stored true and flow
		// saving is off. Message 0 runs initPullDrawer 1.5 s later, and onDestroy drops it if it
		// is still pending.
		if (PreferenceUtil.getBoolean(this, "KEY_ONEKEYINSTALL_SHOWED", false) && !SaveFlowSetting.needSaveFlow()) {
			mHandler.sendEmptyMessageDelayed(0, 1500);
		}
		// No guide icons are shown, so the guide ends with the start and queued dialogs may show.
		disHandler.sendEmptyMessage(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		reBackToFocusActResetTime();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pager is looked up again if it is null. The current page view is then handed to
		// CustomPagerAdapter under the R.id.listview key.
		if (mViewPager == null) {
			mViewPager = (LazyViewPager) findViewById(R.id.viewpager);
		}
		CustomPagerAdapter.setPerView(R.id.listview, mViewPager.getCurrentView());
		
		//设置菜单查看事件统计...
		boolean isOpenSlideMenu = SlideMenu.getSlideMenuOpen();
		// Statistics are sent here only while the slide menu is closed. sendFocusActBrowsEvent
		// then also requires page 1 and both click signs clear.
		if(!isOpenSlideMenu){
		sendFocusActBrowsEvent(nPosition);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a pending drawer message, so initPullDrawer cannot run after mContext has been
		// set to null.
		mHandler.removeMessages(0);
		mContext = null;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is returned as unhandled and never passed to super, so the default back handling of
		// the superclass does not run from this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initPager() {
		mViewPager = (LazyViewPager) findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Selecting page 1 opens a stay and stamps its start time, while selecting 0 or 2
				// closes a pending stay. For example, moving 1→2 sends the events, but 1→3 leaves
				// the stay open.
				nPosition=position;
				if(1 == position){
					isNotQuitFocusAct = true;
					resetEnterFocusActTime();
				}
				else if(position == 0 || 2 == position){
					DoWithOtherConditions(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {	
			}
		});
		// This order fixes the page indexes that getView switches on: 0 topic, 1 recommend, 2
		// gift, 3 media.
		titleResIds = new int[] { R.string.focus_topic, R.string.focus_recomend,
				R.string.focus_gift, R.string.focus_media };
		PagerAdapter pagerAdapter=initAdapter();
		CustomPagerAdapter.initFixedViewFlow(this, titleResIds, pagerAdapter, 1);
	}

	private View initFocusLayout(View listview) {
		// The list is added after the header inside the frame, which is why vListener calls
		// bringToFront when it shows the header.
		mFloatFrameLayout = (GestureFrameLayout)View.inflate(this, R.layout.focus_web_layout, null);
		mHeaderView = mFloatFrameLayout.findViewById(R.id.header);
		mFloatFrameLayout.addView(listview);
		return mFloatFrameLayout;
	}
	
	private View initMediaLayout() {
		View mMediaLayout = View.inflate(this, R.layout.listview_ptr, null);
    	
    	// mListView and adapter are kept in fields so that onActivityResult can reload both with
    	// fresh media URLs.
    	mListView = new AdListView(this,36,true,true,MediaSource.getMediaUrl(this,2100,null));
    	
        LinearLayout content = (LinearLayout)mMediaLayout.findViewById(R.id.content);
    	content.addView(mListView);
    	
    	adapter = new MediaListAdapter(this,mListView,MediaSource.getMediaUrl(this,2102,null),true,null);
    	adapter.request();
    	
		return mMediaLayout;
	}
	
	/**
	 * 初始化标签页
	 */
	private PagerAdapter initAdapter() {
		CustomPagerAdapter adapter = new CustomPagerAdapter(this.titleResIds) {

			@Override
			public View getView(int position) {
				// Builds a new view each time it is called for a position, logging an analytics
				// event for positions 0, 1 and the default case. The default case builds a plain
				// recommendation list with no header frame or scroll listener.
				View mViews = null;
				switch(position){
					case  0:{ 
					NdWrapAnalytics.onEvent(FocusActivity.mContext, 170013);	
					TopicRecommendView topicView = new TopicRecommendView(FocusActivity.mContext);
					mViews = topicView.getView();
					break;
				}
					case  1:{ 
				    NdWrapAnalytics.onEvent(FocusActivity.mContext, 110101);
				    String url = UrlManager.getAdUrl(11);
				    String str = UrlManager.getRecommendStr(1);
				    // Only page 1 passes vListener, so only its scrolling drives the floating
				    // header.
				    View v = ListViewUtility.getListView2WithAnalytics(FocusActivity.this, url, str,false, 38,true,0,true,true,vListener);
						mViews = initFocusLayout(v);
						break;
				}
					case  2:{ 
		        	GiftView giftView = new GiftView(FocusActivity.mContext);
					mViews = giftView.getView();
					break;
				}
					case  3:{ 
					mViews = initMediaLayout();
					break;
					
				}
				default:{
					NdWrapAnalytics.onEvent(FocusActivity.mContext, 110101);
				    String murl = UrlManager.getAdUrl(11);
				    String mstr = UrlManager.getRecommendStr(1);
				    mViews = ListViewUtility.getListView2(FocusActivity.this, murl, mstr,false,R.id.listview,true,0, true, true);
				    break;
				}
				}
				return mViews;
			}
		};

		return adapter;
	}

	private void initActionBar() {
		ActionBarUtility.initMainTitle(this,R.string.focus);
		ActionBarUtility.initManageBtn(this);
	}
	 
	
	/**
	 * listview 的滑动监听接口
	 */
	private BaseAbsListViewAdapter.VisibleItemListener vListener = new BaseAbsListViewAdapter.VisibleItemListener() {
		
		@Override
		public void firstVisibleItem(int firstVisible, int visibleCount, int totalItemCount) {
			// The header is shown only past the second item and when the frame reports direction
			// 1. For example, firstVisible 3 with direction 1 shows it, while firstVisible 1 hides
			// it in any direction.
			int direction = mFloatFrameLayout.getDirection();
			if(firstVisible > 1 && direction == 1) {
				mHeaderView.setVisibility(View.VISIBLE);
				mHeaderView.bringToFront();
			} else {
				mHeaderView.setVisibility(View.GONE);
			}
		}
	};
	
	/*****************************
	 * 开启下拉菜单
	 *******************************/
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message starts the drawer check, whatever its what value is.
			initPullDrawer();
		}
	};
	
	/**
	 * 隐藏引导图标并记录引导结束
	 */
	Handler disHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each guide icon is hidden only if it exists. The guide is then marked ended and the
			// menu-shown preference is stored, so queued dialogs may appear.
			if (imgRank != null) {
				imgRank.setVisibility(View.GONE);
			}
			if (imgLife != null) {
				imgLife.setVisibility(View.GONE);
			}
			DialogControlBusiness.setGuideEnd(true);
			PreferenceUtil.putBoolean(FocusActivity.mContext, PreferenceUtil.KEY_FOCUS_MENU_ISSHOW, true);
		}
	};
	
	public void initPullDrawer() {
		// On first run the stored value is 0, so the current versionCode is saved and the method
		// returns without showing the drawer. After that, it continues only if the stored version
		// is at least the current one. For example, stored 10 with current 12 returns.
		int version = PreferenceUtil.getInteger(mContext, "FOCUS_AD_TODAY_KEY_PUSH", 0);
		if (version == 0) {
			// 用来存储版本号
			PreferenceUtil.putInteger(mContext, "FOCUS_AD_TODAY_KEY_PUSH", SystemVal.versionCode);
			return;
		} else {
			if(version < SystemVal.versionCode) {
				return;
			}
		}
		
		// The drawer is considered only when today's formatted date differs from the stored
		// FOCUS_AD_TODAY_KEY, which this code only reads. The first call constructs the
		// PullDrawerView and later calls reopen it.
		String curDate = DateUtil.format(new Date());
		String date = PreferenceUtil.getString(mContext, "FOCUS_AD_TODAY_KEY", "");
		
		if(!curDate.equals(date)) {
		
			CoverLayout drawer = (CoverLayout)findViewById(R.id.drawerlayout);
			String adUrl = UrlManager.getAdEverydayUrl(33, -1);
			if(mPullView == null) {
				mPullView = new PullDrawerView(FocusActivity.this,drawer,adUrl);
			} else {
				mPullView.open();
			}
		}
	}
	
	private void reBackToFocusActResetTime(){
		// If neither the download-view sign is 2 nor the ad sign is 1, and the last page was 1,
		// the stay timer restarts. Both branches reset the two signs to false.
		int signDLview = ListViewCol2Adapter.getClickDownLoadViewSign();
		int signAd = AdViewFlipperView.getAdurlSign();
		if(2 != signDLview && 1!= signAd){
			
			if(nPosition !=0 && nPosition ==1){
			resetEnterFocusActTime();
			
			}
			setViewInFocusActStatus(false);	
		}else{
			setViewInFocusActStatus(false);
		}
		
		}
	
	private void resetEnterFocusActTime(){
		// The int cast keeps only the low 32 bits of the millisecond clock, so the value may be
		// negative. The quit time in onReCodeFocusActBrowsAction is cast the same way.
		int nStartEnterToFocusActTime = (int) System.currentTimeMillis();
		FocusActDataBrowsStats.recodeEnterFocusActBtimeAndPos(nStartEnterToFocusActTime);
	}
	
	private static void onReCodeFocusActBrowsAction(){
		// Reports only between onCreate and onDestroy. Item counts are sent only if a list view is
		// registered with ListViewUtility.
		if(mContext != null){
			FocusActDataBrowsStats.recodeQuitFocusActBtimeAndPos((int) System.currentTimeMillis());
			int nStaybyFocusActTime = FocusActDataBrowsStats.GetBrowsActionStayTime();
			 //stay On FocusActivity
			NdWrapAnalytics.onEvent(mContext, 190015, String.valueOf(nStaybyFocusActTime));
			LogUtil.i("FocusStatistics","上传统计浏览停留时间："+String.valueOf(nStaybyFocusActTime)+"ms");
			ListView lstView = ListViewUtility.getAdapterListview();
			if(lstView != null){
				int nEyeViewCount = FocusActDataBrowsStats.getFocusActEyeViewCount();
				int nBrowPos = FocusActDataBrowsStats.getFocusActLastViewCount();			
				// The count includes both ends. For example, nEyeViewCount 2 and nBrowPos 7 give
				// 6, which is sent as 12.
				int nBrowsViewCount = nBrowPos - nEyeViewCount+1;
				//reset Conditions
				FocusActDataBrowsStats.setFirstToEnterFocusActStatus(false);	
				// 统计浏览条目总数：最后可见位置与最小可见位置之差（*2）
				NdWrapAnalytics.onEvent(mContext, 190014, String.valueOf(nBrowsViewCount*2));
									
				LogUtil.i("FocusStatistics","上传统计浏览项，可视范围的最小行:"+String.valueOf(nEyeViewCount)
											+" 最大行:"+String.valueOf(nBrowPos)
											+" 浏览项目总数:"+String.valueOf(nBrowsViewCount*2));	
					}
		}
		}
	
	
	private void sendFocusActBrowsEvent(int pos){
		int signDLview = ListViewCol2Adapter.getClickDownLoadViewSign();
		int signAd = AdViewFlipperView.getAdurlSign();
		// Reports only for pos 1 when neither sign is set. For example, pos 0, or a download sign
		// of 2, sends nothing.
		if(2 != signDLview && 1!= signAd && 1==pos){
		onReCodeFocusActBrowsAction();	
		}
	}
	
	private void setViewInFocusActStatus(boolean b){
		ListViewCol2Adapter.setClickDownLoadViewStatus(b);
		AdViewFlipperView.setAdurlStatus(b);
		
	}
	
	private void DoWithOtherConditions(int pos){
		// Leaving for page 0 or 2 with a stay open reports it as page 1, so only the sign checks
		// can still stop it. The flag is cleared even when those checks suppress the report.
		if(pos==0 && isNotQuitFocusAct || 2 ==pos && isNotQuitFocusAct){
			sendFocusActBrowsEvent(1);	
			isNotQuitFocusAct = false;
		}
	}
	
	public static void setFocusActState(boolean b){
	isNotQuitFocusAct = b;
	}
	
	public static boolean getFocusActState(){
		return isNotQuitFocusAct;
	}
	
	/**
	 * Reports an open stay when the slide menu is closed, without clearing isNotQuitFocusAct.
	 */
	public static void DoSlideMenuManagerConditions(){
		boolean isOpenSlideMenu = SlideMenu.getSlideMenuOpen();
		if(!isOpenSlideMenu && isNotQuitFocusAct){
				onReCodeFocusActBrowsAction();
			} 
		}
	
	@Override
	public void onEvent(int eventType, Intent data) {

		super.onEvent(eventType, data);
		if (eventType == SystemEventConst.EVENT_TYPE_AD_TODAY) {
			// Replaces the no-op listener from onCreate, so the end of each request calls getSize
			// and discards its result.
			InstalledAppUpdate.setOnRequestEndListener(new InstalledAppUpdate.OnRequesEndListener() {
				
				@Override
				public void onRequestEnd() {
					InstalledAppUpdate.getSize();
				}
			});
		}
	}
	
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 for request 0 reloads the media list and adapter. This needs
		// initMediaLayout to have run, because mListView and adapter are set only there.
		switch(resultCode) {
			case 1:
				if(requestCode == 0) {
					mListView.orderChanged(MediaSource.getMediaUrl(this,2100,null));
					adapter.request(MediaSource.getMediaUrl(this,2102,null));
				}
				break;
				
			default:				
				break;
		}
	}
	
}
