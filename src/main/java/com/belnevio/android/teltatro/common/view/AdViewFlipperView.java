/*
 * Builds a list-header banner that pages through ads in a ViewPager, advances them every 5
 * seconds, and opens an ad's target when it is tapped. getHeadView or getAppRewardHeadView
 * inflates the header and swaps in a FixedSpeedScroller by reflection. It then wires the page
 * indicator and calls initData, whose async callback copies the fetched list into mAdList and
 * calls notifyChange to bind ImageAdapter. The adapter reports a near-endless page count and maps
 * each position back to an ad with modulo. viewPagerOrder is written by the page-change listener
 * and read by the timer handler, so auto-advance follows the direction of the last page change.
 * clear stops the timer and drops the pager, adapter and list.
 */
package com.belnevio.android.teltatro.common.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AdBean;
import com.belnevio.android.teltatro.business.Advertisement;
import com.belnevio.android.teltatro.common.CommonSkipPageBO;
import com.belnevio.android.teltatro.data.SaveFlowSetting;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.pandaimage.AdvertisementImage;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.topic.TopicArticleActivity;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.viewpager.SquarePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AdViewFlipperView {

    private static String TAG = AdViewFlipperView.class.getSimpleName();
    private TextView mMediaText;
    private FrameLayout mAdview;
    private TabManagerView mTab;
    private List<AdBean> mAdList = new ArrayList<AdBean>();
    /**
     * Set to the ad count in notifyChange and used by ImageAdapter both to choose its page count
     * and as the modulo divisor; starts at 1.
     */
    private int totalPage = 1;
    private ListView            mListView; //列表上下文
    private String url = "";
    private Context mContext;
    private ViewPager mAdViewPager;
    private SquarePageIndicator mIndicator;
    /**
     * Step added to the current item on each timer tick: 1 moves forward, -1 moves back.
     */
    protected int viewPagerOrder = 1;
    private boolean isVibileTab = false;//集成了tab
    private boolean adType = false;//是否为媒体广告 获取方式一样
    /**
     * True while a timer loop is scheduled; the scroll-state listener restarts the timer only when
     * this is false, which avoids stacking a second loop.
     */
    private boolean isAutoFlow = true;
    /**
     * Created with no looper argument, so it binds to the thread that built this object;
     * image-load callbacks post their view changes through it.
     */
    private Handler mHanlder = new Handler();
    /**
     * One AdvertisementImage per logo URL, so a page that is destroyed and rebuilt for the same ad
     * reuses the same image object and its listener slot.
     */
    private HashMap<String, AdvertisementImage> imageMap = new LinkedHashMap<String, AdvertisementImage>();
    private ImageAdapter mAdapter;
    private LinearLayout mHeadView;
    /**
     * Static, so a click in any instance sets it for all; read by getAdurlSign and reset through
     * setAdurlStatus.
     */
    private static boolean isClickAdurl = false;

    private int mGroupActivityId;// act对应ID

    /**
     * Keeps adType and isVibileTab false, so this banner uses the plain layout with no caption and
     * no tab bar.
     */
    public AdViewFlipperView(Context context, ListView listview, String url, int groupActivityId) {
        this.mContext = context;
        this.mListView = listview;
        this.mGroupActivityId = groupActivityId;
        this.url = url;
    }

    /**
     * 针对自媒体广告添加一个构造函数
     * @param context
     * @param url 不一样的url请求
     * @param groupActivityId
     * @param isTab 是否需要tab
     * @param aType 是否为媒体广告
     */
    public AdViewFlipperView(Context context, String url,int groupActivityId, boolean isTab, boolean aType) {
        // Takes no ListView; isTab decides whether setTabManagerView shows the tab bar, and aType
        // selects the layout with a caption line.
        this.mContext = context;
        this.mGroupActivityId = groupActivityId;
        this.url = url;
        this.isVibileTab = isTab;
        this.adType = aType;
    }

    /**
     * Returns null for an empty URL; otherwise returns the cached instance or creates one, caches
     * it, and returns it.
     */
    public AdvertisementImage getImage(String logoUrl) {
        AdvertisementImage image = null;
        if (TextUtils.isEmpty(logoUrl)) {
        } else {
            if (imageMap.containsKey(logoUrl)) {
                image = imageMap.get(logoUrl);
            } else {
                image = new AdvertisementImage(logoUrl);
                imageMap.put(logoUrl, image);
            }
        }
        return image;
    }

    /**
     * Must run before the timer or update methods, because it creates mHeadView, mAdViewPager,
     * mIndicator and mAdapter. The adapter is built before initData so the async callback's
     * notifyChange has one to bind.
     */
    public View getHeadView() {
        if(adType){
            mHeadView = (LinearLayout) View.inflate(mContext, 2130903257, null);
            mMediaText = (TextView) mHeadView.findViewById(2131231515);
        }else {
            mHeadView = (LinearLayout) View.inflate(mContext, 2130903090, null);
        }
        mAdview = (FrameLayout) mHeadView.findViewById(2131230855);
        ViewGroup.LayoutParams lp = mAdview.getLayoutParams();
        lp.height = SystemVal.appHeadBannerHeight;
        mAdview.setLayoutParams(lp);
        mAdViewPager = (ViewPager) mHeadView.findViewById(2131230857);
        try{
            // 用反射的方式改变viewpager滚动是的速度
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            Scroller mScroller = new FixedSpeedScroller(mAdViewPager.getContext(),new AccelerateInterpolator());
            mField.set(mAdViewPager, mScroller);
            Field mField2 = ViewPager.class.getDeclaredField("mMinimumVelocity");
            mField2.setAccessible(true);
            final ViewConfiguration configuration = ViewConfiguration.get(mContext);
            final int mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
            mField2.setInt(mAdViewPager, mMinimumVelocity / 2);
        }catch(Exception e){}

        mIndicator = (SquarePageIndicator) mHeadView.findViewById(2131230858);
        mIndicator.setSnap(true);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Taken from the list size when the listener is created; if no ads have loaded yet
            // this is 0.
            private int mPos = (mAdList.size() * 1000);

            @Override
            public void onPageSelected(int position) {

                // Moving to a lower index means the last move went backwards. For example, mPos
                // 3000 and position 2999 set viewPagerOrder to -1, so later ticks keep going back.
                if(mPos > position){
                    viewPagerOrder = -1;
                }else{
                    viewPagerOrder = 1;
                }
                mPos = position;
                if (adType && mMediaText != null) {
                    // Shows the caption of the ad under the page. With 3 ads, position 3001 gives
                    // 3001 % 3 = 1, the second ad.
                    mMediaText.setText(mAdList.get(mPos % mAdList.size()).desc);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging cancels the timer. Idle, and any unlisted state, restart it only if it
                // was stopped, so auto-advance resumes once a user drag ends.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE://未开始滚动
                        if(!isAutoFlow){
                            startAutoFlowTimer();//开启自动滚动
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING://开始拖动
                        stopAutoFlowTimer();//停止自动滚动
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING://拖动结束
                        break;
                    default:
                        if(!isAutoFlow){
                            startAutoFlowTimer();//开启自动滚动
                        }
                        break;
                }
            }
        });

        // 创建滚动图片列表的adapter
        mAdapter = new ImageAdapter(mContext);
        initData();

        setTabManagerView(isVibileTab);
        // Registers the header through the host activity's addIgnorView when the host is an
        // NdAnalyticsActivity.
        if(mContext instanceof NdAnalyticsActivity) {
            ((NdAnalyticsActivity) mContext).addIgnorView(mHeadView);
        }
        return mHeadView;
    }

    /**
     * 针对应用库添加的banner
     * @return
     */
    public View getAppRewardHeadView() {
        // Same flow as getHeadView, but with one fixed layout, no caption, only the scroller
        // replaced, and no addIgnorView registration.
        mHeadView = (LinearLayout) View.inflate(mContext, 2130903086, null);
        mAdview = (FrameLayout) mHeadView.findViewById(2131230855);
        ViewGroup.LayoutParams lp = mAdview.getLayoutParams();
        lp.height = SystemVal.appHeadBannerHeight;
        mAdview.setLayoutParams(lp);
        mAdViewPager = (ViewPager) mHeadView.findViewById(2131230857);

        // 用反射的方式改变viewpager滚动是的速度
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            Scroller mScroller = new FixedSpeedScroller(mAdViewPager.getContext(), new AccelerateInterpolator());
            mField.set(mAdViewPager, mScroller);
        } catch (Exception e) {
        }

        mIndicator = (SquarePageIndicator) mHeadView.findViewById(2131230858);
        mIndicator.setSnap(true);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private int mPos = (mAdList.size() * 1000);

            @Override
            public void onPageSelected(int position) {
                if (mPos > position) {
                    viewPagerOrder = -1;
                } else {
                    viewPagerOrder = 1;
                }
                mPos = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE://未开始滚动
                        if (!isAutoFlow) {
                            startAutoFlowTimer();//开启自动滚动
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING://开始拖动
                        stopAutoFlowTimer();//停止自动滚动
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING://拖动结束
                        break;
                    default:
                        if (!isAutoFlow) {
                            startAutoFlowTimer();//开启自动滚动
                        }
                        break;
                }
            }
        });

        // 创建滚动图片列表的adapter
        mAdapter = new ImageAdapter(mContext);
        initData();
        setTabManagerView(isVibileTab);
        return mHeadView;
    }

    /**
     *
     * setTabManagerView describe:是否设置item顶上的精选等 false No
     *
     * @param isVisible
     *            void
     */
    public void setTabManagerView(boolean isVisible) {
        // Needs mHeadView to be inflated first. Each call with true builds a new TabManagerView,
        // which updateTabs later refreshes.
        View banner = mHeadView.findViewById(2131230896);
        if (isVisible) {
            if(adType){
                mTab = new TabManagerView<>(mContext, banner,adType);
            }else{
                mTab = new TabManagerView<>(mContext, banner);
            }
            banner.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing once clear has nulled the pager. Setting the adapter again rebuilds every page
     * from the current mAdList.
     */
    private void notifyChange() {
        if (this.mAdViewPager != null) {
            totalPage = mAdList.size();
            mAdViewPager.setAdapter(mAdapter);
            // With several ads, getCount is Integer.MAX_VALUE, so the pager starts far from zero
            // to allow swiping back. For 4 ads the start item is 4000, and 4000 % 4 = 0 shows the
            // first ad. A single ad gives a count of 1, hides the indicator and starts no timer.
            if (mAdapter.getCount() > 1) {
                mAdViewPager.setCurrentItem(mAdList.size() * 1000);
                mIndicator.setVisibility(View.VISIBLE);
                mIndicator.setTotalPage(totalPage);
                mIndicator.setViewPager(mAdViewPager, 0);
                startAutoFlowTimer();
            } else {
                mIndicator.setVisibility(View.GONE);
            }
            if (adType&& mMediaText != null) {
                // Sets the caption for the page the pager has just been placed on.
                mMediaText.setText(mAdList.get(mAdViewPager.getCurrentItem() % mAdList.size()).desc);
            }
        }
    }

    /**
     *
     * @method 说明: 获取网络广告数据
     */
    private void initData() {
        // Picks one of three request forms: URL with the media flag, URL alone, or no URL. Each
        // callback replaces mAdList only when List.equals finds the new list different, so an
        // identical response does not rebind the pager and reset its position.
        if (!TextUtils.isEmpty(url)) {
            if (adType) {
                Advertisement.requestAD(url, adType, new Advertisement.OnAdFinishListener() {
                    @Override
                    public void onAdFinish(List<AdBean> adList) {
                        // The media variant ignores an empty list, and it shows the frame again
                        // whenever new ads arrive.
                        if (adList != null && !adList.isEmpty()) {
                            if (!adList.equals(mAdList) && mAdList != null) {
                                mAdList.clear();
                                mAdList.addAll(adList);
                                mAdview.setVisibility(View.VISIBLE);
                                notifyChange();
                            }
                        }
                        // A null or empty result hides the banner frame in every variant.
                        if(mHeadView!=null && (adList == null || adList.isEmpty())){
                            mAdview.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                Advertisement.requestAD(url, new Advertisement.OnAdFinishListener() {
                    @Override
                    public void onAdFinish(List<AdBean> adList) {
                        // Unlike the media variant, this branch accepts an empty list that differs
                        // from the current one. That sets totalPage to 0, and getCount then
                        // returns 0.
                        if (adList != null) {
                            if (!adList.equals(mAdList) && mAdList != null) {
                                mAdList.clear();
                                mAdList.addAll(adList);
                                notifyChange();
                            }
                        }
                        if(mHeadView!=null && (adList == null || adList.isEmpty())){
                            mAdview.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } else {
            Advertisement.requestAD(new Advertisement.OnAdFinishListener() {
                @Override
                public void onAdFinish(List<AdBean> adList) {
                    if (adList != null) {
                        if (!adList.equals(mAdList) && mAdList != null) {
                            mAdList.clear();
                            mAdList.addAll(adList);
                            notifyChange();
                        }
                    }
                    if(mHeadView!=null && (adList == null || adList.isEmpty())){
                        mAdview.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private Handler handler = null;

    /**
     * Always cancels any running loop first, so only one loop exists. The handler binds to the
     * calling thread and sends message 0 every 5000 ms.
     */
    public void startAutoFlowTimer () {
        stopAutoFlowTimer();
        isAutoFlow = true;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each tick steps the pager by viewPagerOrder when the host activity is the top
                // activity of the most recent task, or when its class name contains one of the
                // three reward activity names. The tick reschedules itself whether or not it
                // stepped, and stops only when the pager is null or stopAutoFlowTimer removes the
                // message.
                if (mAdViewPager != null) {
                    if (mContext instanceof Activity) {
                        String className = ((Activity) mContext).getComponentName().getClassName();
                        // Any host whose class name contains FocusActivity is checked against
                        // BASE_CLASS_NAME, so the banner advances while that main class is on top.
                        if (className.contains("FocusActivity")) {
                            className = BASE_CLASS_NAME;
                        }
                        if (isTopActivy(mContext, className)) {
                            mAdViewPager.setCurrentItem(mAdViewPager.getCurrentItem() + viewPagerOrder);
                        } else if (className.contains("AppRewardSoftActivity")||
                                className.contains("AppRewardGameActivity")||className.contains("AppRewardNewActivity")) {
                            mAdViewPager.setCurrentItem(mAdViewPager.getCurrentItem() + viewPagerOrder);
                        }
                    }
                    Message message = obtainMessage(0);
                    sendMessageDelayed(message, 5000);
                }
            }
        };
        Message message = handler.obtainMessage(0);
        handler.sendMessageDelayed(message, 5000);
    }

    private static String BASE_CLASS_NAME = "com.belnevio.android.teltatro.main.MainActivity";

    /**
     * 描述：判断是不是当前的Activity栈的栈顶.
     *
     * @param context
     * @param cmdName
     *            完整的类名
     * @return true:是当前activity在栈顶 false:不是当前activity在栈顶
     */
    public boolean isTopActivy (Context context,String cmdName) {
        // 获取Activity管理者
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 获取所有顶层Activity的集合
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        // Asks ActivityManager for the single most recent task and compares its top activity's
        // full class name with cmdName; returns false when no name is obtained.
        String cmpNameTemp = null;
        if(null != runningTaskInfos){
            cmpNameTemp=(runningTaskInfos.get(0).topActivity).getClassName();
        }
        if(null==cmpNameTemp){
            return false;
        }else{
            return cmpNameTemp.equals(cmdName);
        }

    }

    public void stopAutoFlowTimer () {
        // Clearing the flag lets the next idle scroll state restart the timer; removing message 0
        // and dropping the handler ends the loop.
        isAutoFlow = false;
        if (handler != null) {
            handler.removeMessages(0);
        }
        handler = null;
    }

    /**
     * 打开新的界面
     * openNewActivity describe
     * @param url 广告跳转地址
     * void
     */
    private void openNewActivity(String url) {

        // Hands the ad URL and the group id to CommonSkipPageBO, which performs the page jump.
        CommonSkipPageBO bo = new CommonSkipPageBO(mContext); //广告点击后动作
        bo.startSkipByAct(url, mGroupActivityId);
    }

    /**
     *
     * class AdOnClickListener describe 广告位添加onclick事件
     */
    class AdOnClickListener implements View.OnClickListener {
        /**
         * Holds one ad's target URL, the media flag, the media id, and the slot index: the pager
         * position modulo the ad count, so the first ad is slot 0 on every loop.
         */
        String url = null;
        boolean type = false;
        String mediaId = "";
        int pos = -1;
        AdOnClickListener(String url, boolean flag, String id, int pos) {
            this.url = url;
            this.type = flag;
            this.mediaId = id;
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // Records the per-slot analytics event before navigating.
            foucusAdUserAction(pos);

            // Media ads open TopicArticleActivity with the URL and MediaId extras, and groups 36
            // and 37 log an extra event first. Other ads go through openNewActivity.
            if (type) {
                if (mGroupActivityId == 36) {
                    NdWrapAnalytics.onEvent(mContext, 180002);
                } else if (mGroupActivityId == 37) {
                    NdWrapAnalytics.onEvent(mContext, 180007);
                }
                Intent in = new Intent(mContext, TopicArticleActivity.class);
                in.putExtra("URL", url);
                in.putExtra("MediaId", mediaId);
                mContext.startActivity(in);
            } else {
                openNewActivity(url);
            }
            // Set after either branch, so any handled click marks the process-wide flag.
            isClickAdurl = true;
        }
    }

    public class ImageAdapter extends PagerAdapter {
        private LayoutInflater mInflater;

        public ImageAdapter(Context context){
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * 获取条目的数量，防止下标越界
         */
        @Override
        public int getCount() {
            // Returns 1 while totalPage is 1. Otherwise returns Integer.MAX_VALUE so paging loops
            // without end, or 0 when the list is empty.
            if (totalPage != 1) {
                if (mAdList.size() != 0){
                    return Integer.MAX_VALUE;
                }
                return 0;
            }
            return 1;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View collection, int arg1, Object arg2) {
            ((ViewPager) collection).removeView((View) arg2);
        }

        @Override
        public Object instantiateItem (ViewGroup container,final int position) {

            View convertView = null;
            // Returns null without adding a page when the context, inflater or list is missing.
            if (mContext == null || mInflater == null || mAdList == null) {
                return convertView;
            }

            // Maps the virtual position to a list index; with totalPage 4, position 4001 gives
            // 4001 % 4 = 1.
            int curPos = position % totalPage;
            convertView = (FrameLayout) mInflater.inflate(2130903089, null);
            final ImageView img1 = (ImageView) convertView.findViewById(2131230900);
            final TextView text1 = (TextView)convertView.findViewById(2131230901);

            ((ViewPager) container).addView(convertView);

            final AdBean bean1 = mAdList.get(curPos);

            LogUtil.d(TAG, "instantiateItem: " + position);
            // Until the image has loaded, the ad's desc is shown as placeholder text, in one of
            // two colours chosen by the save-flow setting.
            if (bean1.imageLoaded) {
                text1.setVisibility(View.GONE);
            } else {
                if (SaveFlowSetting.needSaveFlow()) {
                    text1.setTextColor(0xFF404040);
                } else {
                    text1.setTextColor(0xFFAAAAAA);
                }
                text1.setVisibility(View.VISIBLE);
                text1.setText(bean1.desc);
            }

            // A bitmap already stored on the bean by an earlier load is used directly, without
            // touching the image cache.
            if (bean1.image != null) {
                img1.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bean1.image));

            } else {
                AdvertisementImage icon = getImage(bean1.logoUrl);
                if (icon != null) {
                    // On success the bitmap is stored on the bean, so later pages for this ad take
                    // the direct path above. The view changes are posted through mHanlder. The
                    // listener is set on the shared cached image, so the most recently built page
                    // for the URL receives the callback.
                    icon.setOnCompletedListener(new AdvertisementImage.IRequestCompleted() {
                        @Override
                        public void onCompleted (Bitmap bitmap) {
                            LogUtil.d(TAG, "onCompleted: " + position);
                            if (bitmap != null){
                                bean1.imageLoaded = true;
                                bean1.image = bitmap;
                                mHanlder.post(new Runnable() {
                                    @Override
                                    public void run () {
                                        img1.setBackgroundDrawable(null);
                                        text1.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    });
                    // In save-flow mode only a default background from SaveFlowSetting is shown,
                    // and this branch starts no image load.
                    if (SaveFlowSetting.needSaveFlow()) {
                        int resId = SaveFlowSetting.relpaceDefault(2130838083);
                        img1.setBackgroundResource(resId);

                    } else {
                        // Uses the bitmap that icon.get returns for the context when there is one;
                        // otherwise PandaImageHelper.load fills the ImageView.
                        if (icon.get(mContext) != null) {
                            img1.setBackgroundDrawable(null);
                            img1.setImageBitmap(icon.get(mContext));
                        } else {
                            PandaImageHelper.load(img1, icon, 0, false);
                        }
                    }
                }
            }
            // Only the image area is clickable, and it passes curPos so analytics see the real
            // slot rather than the virtual position.
            img1.setOnClickListener(new AdOnClickListener (bean1.targetUrl, adType,bean1.mediaId,curPos));
            return convertView;
        }
    }

    public void clear () {
        // Stopping the timer first removes the pending tick, and nulling the pager stops any tick
        // that still runs from rescheduling.
        stopAutoFlowTimer();
        if (mAdViewPager != null) {
            mAdViewPager.removeAllViews();
            mAdViewPager = null;
            mAdList.clear();
        }
        mAdapter = null;
        mAdList = null;
    }

    public void updateAd(String adUrl){
        // Reissues the request with the new URL. The banner changes only if the returned list
        // differs from the current one.
        this.url =adUrl;
        initData();
    }

    public void updateTabs(){

        // mTab exists only after setTabManagerView(true), so this does nothing when the tab bar is
        // hidden.
        if(mTab!=null){
            mTab.noifyDataChanged();
        }
    }

    public static int getAdurlSign() {
        // Returns 1 if any banner's ad has been clicked since the flag was last cleared, otherwise
        // 0.
        return isClickAdurl ? 1 : 0;
    }

    public static void setAdurlStatus(boolean b) {
        isClickAdurl = b;
    }

    /**
     * 描述：动态广告位点击事件统计.
     * @param pos 第几个广告位
     */
    private void foucusAdUserAction(int pos) {
        // 点击推荐-编辑精选-广告位置
        if (mGroupActivityId == 38) {
            // Maps the slot index to an event for three groups: 38 covers slots 0–5, 39 covers 0–1
            // and 36 covers 0–2. Other groups and higher slots record nothing.
            switch (pos) {
                case 0:
                    NdWrapAnalytics.onEvent(mContext, 200000);
                    LogUtil.d("UserAction", "点击了推荐-编辑精选-第一个广告位置");
                    break;
                case 1:
                    NdWrapAnalytics.onEvent(mContext, 200001);
                    LogUtil.d("UserAction", "点击了推荐-编辑精选-第二个广告位置");
                    break;
                case 2:
                    NdWrapAnalytics.onEvent(mContext, 200002);
                    LogUtil.d("UserAction", "点击了推荐-编辑精选-第三个广告位置");
                    break;
                case 3:
                    NdWrapAnalytics.onEvent(mContext, 200003);
                    LogUtil.d("UserAction", "点击了推荐-编辑精选-第四个广告位置");
                    break;
                case 4:
                    NdWrapAnalytics.onEvent(mContext, 200004);
                    LogUtil.d("UserAction", "点击了推荐-编辑精选-第五个广告位置");
                    break;
                case 5:
                    NdWrapAnalytics.onEvent(mContext, 200005);
                    LogUtil.d("UserAction", "点击了推荐-编辑精选-第六个广告位置");
                    break;
                default:
                    break;
            }
        }

        // 点击推荐-猜你喜欢-广告位置
        if (mGroupActivityId == 39) {
            // Group 39 tracks only its first two slots.
            switch (pos) {
                case 0:
                    NdWrapAnalytics.onEvent(mContext, 200033);
                    LogUtil.d("UserAction", "点击了推荐-猜你喜欢-第一个广告位置");
                    break;
                case 1:
                    NdWrapAnalytics.onEvent(mContext, 200034);
                    LogUtil.d("UserAction", "点击了推荐-猜你喜欢-第二个广告位置");
                    break;
                default:
                    break;
            }
        }

        // 点击推荐-情报-广告位置
        if (mGroupActivityId == 36) {
            // Group 36 tracks its first three slots, on top of the per-group event that media
            // clicks log in onClick.
            switch (pos) {
                case 0:
                    NdWrapAnalytics.onEvent(mContext, 200035);
                    LogUtil.d("UserAction", "点击了推荐-情报-第一个广告位置");
                    break;
                case 1:
                    NdWrapAnalytics.onEvent(mContext, 200036);
                    LogUtil.d("UserAction", "点击了推荐-情报-第二个广告位置");
                    break;
                case 2:
                    NdWrapAnalytics.onEvent(mContext, 200037);
                    LogUtil.d("UserAction", "点击了推荐-情报-第三个广告位置");
                    break;
                default:
                    break;
            }
        }
    }

}
