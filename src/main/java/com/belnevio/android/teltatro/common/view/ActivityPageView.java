/*
 * Keeps one shared activity banner. setContent binds a context and parent view, finds the frame
 * and ViewFlipper inside it, hides them and adjusts the flipper's scrolling through reflection.
 * Callers store beans with setActivityBean, then notifyChange (or updataData, which skips empty
 * lists) rebuilds the flipper with one MarqueeTextView page per bean. Most state is static, so
 * every getInstance caller shares the same context, views and bean list, and setContent must run
 * before notifyChange does anything.
 */
package com.belnevio.android.teltatro.common.view;

import android.content.Context;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.ViewFlipper;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.bean.ActivityBean;
import com.belnevio.android.teltatro.pandaimage.AdvertisementImage;
import com.teltatro.sdk.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 活动视图信息
 */
public class ActivityPageView {

    /**
     * Stays null until setContent runs, and notifyChange returns early while it is null, so the
     * unset flipper is never touched.
     */
    private static Context mContext;
    private static FrameLayout mAview = null;
    private static ViewFlipper mAdViewFipper;
    private static int totalPage = 1;
    private static boolean isNotAcData = false;

    /** 活动存储bean列表 */
    private static List<ActivityBean> mAcList = new ArrayList<ActivityBean>();

    /** 引入的视图 **/
    private LinearLayout mHeadView = null;
    private View mParentView = null;
    protected int viewPagerOrder = 1;
    private HashMap<String, AdvertisementImage> imageMap = new LinkedHashMap<String, AdvertisementImage>();
    /** 单利变量 **/
    protected static ActivityPageView mInstance;

    private ActivityPageView() {
    }

    public static ActivityPageView getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityPageView();
        }
        return mInstance;
    }

    private static View view = null;

    /**
     * 设置页面使用上下文及视图
     * 
     * @param context 上下文
     * @param parentView 头布
     */
    public void setContent(Context context, View parentView) {
        mContext = context;
        mParentView = parentView;
        setActivityView();
    }

    /**
     * 删除活动视图存储的数据
     */
    public void delActivityBean() {
        // Clears the stored list in place, and setActivityBean keeps the caller's list reference,
        // so this empties that caller's list too.
        mAcList.clear();
    }

    /**
     * 设置活动
     * 
     * @param bean 活动bean data
     */
    public void setActivityBean(List<ActivityBean> bean) {
        mAcList = bean;
    }

    /**
     * 设置活动视图
     */
    private void setActivityView() {
        mAview = (FrameLayout)mParentView.findViewById(R.id.aview);
        mAdViewFipper = (ViewFlipper)mParentView.findViewById(R.id.adViewFlipper);
        /** 隐藏 **/
        mParentView.setVisibility(View.GONE);
        mAview.setVisibility(View.GONE);
        /** 控制动画播放的快慢- **/
        try {
            // Swaps in a FixedSpeedScroller with an accelerating interpolator, then halves the
            // minimum fling velocity, both through private fields. If any lookup or assignment
            // throws, the empty catch drops it and the remaining steps are skipped.
            Field mField = ViewFlipper.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            Scroller mScroller = new
            FixedSpeedScroller(mAdViewFipper.getContext(), new AccelerateInterpolator());
            mField.set(mAdViewFipper, mScroller);

            /** 将最小滑动速度减半- **/
            Field flingField = ViewFlipper.class.getDeclaredField("mMinimumVelocity");
            flingField.setAccessible(true);
            ViewConfiguration configuration = ViewConfiguration.get(mContext);
            int mMinimumVelocity = configuration.getScaledMinimumFlingVelocity() / 2;
            flingField.setInt(mAdViewFipper, mMinimumVelocity);
        } catch (Exception e) {
        }

        /** 针对普通视图,设置活动对应的统计 **/
        if (mContext instanceof NdAnalyticsActivity) {
            ((NdAnalyticsActivity)mContext).addIgnorView(mParentView);
        }
    }

    /**
     * 刷新活动视图
     */
    public void notifyChange() {

        if (mContext == null) {
            return;
        }

        totalPage = mAcList.size();
        View view = getActivityView();
        // The saved view comes from setSaveActView. It and the frame become visible only when
        // there is at least one bean; an empty list leaves their visibility as it was.
        if (view != null) {
            if (mAcList.size() > 0) {
                view.setVisibility(View.VISIBLE);
                mAview.setVisibility(View.VISIBLE);
            }
        }

        // Pages are rebuilt from scratch, each with its index and the total. Three beans give
        // pages 0, 1 and 2 with total 3 and start flipping. One bean gives a single page with no
        // flipping, and zero beans leave the flipper empty.
        mAdViewFipper.removeAllViews();
        if (1 == mAcList.size()) {
            MarqueeTextView marq = new MarqueeTextView(mContext, mAcList.get(0), 0, totalPage);
            mAdViewFipper.addView(marq.getView());
        } else {
            for (int i = 0; i < mAcList.size(); i++) {
                MarqueeTextView marq = new MarqueeTextView(mContext, mAcList.get(i), i, totalPage);
                mAdViewFipper.addView(marq.getView());
                mAdViewFipper.startFlipping();
            }
        }
    }

    /**
     * 更新活动数据
     */
    public void updataData() {
        // A null or empty list returns before notifyChange, so the pages already shown are kept,
        // not cleared.
        if (mAcList == null || mAcList.isEmpty()) {
            return;
        } else {
            notifyChange();
        }
    }

    /**
     * 设置活动视图
     * 
     * @param actView 活动视图
     */
    public static void setSaveActView(View actView) {
        view = actView;
    }

    /**
     * 获取活动视图
     * 
     * @return view 活动视图
     */
    public static View getActivityView() {
        return view;
    }
}
