/*
 * Builds a header holding an endlessly paging carousel of recommended apps, where each page shows
 * an icon, name, size, description and an install-state button. The caller constructs it with an
 * activity context and the list, calls getHeadView to inflate the views and attach the scroller
 * and page listener, and then calls setAdapter to bind the list and start auto-paging. A Handler
 * timer moves the pager one page every five seconds in the direction of the user's last swipe. The
 * timer stops while the user drags and restarts once the pager is idle. The inner adapter listens
 * for app install, upgrade, change and uninstall events and rebuilds its pages, and clear stops
 * the timer, unregisters the adapter and empties everything.
 */
package com.belnevio.android.teltatro.manage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.common.view.FixedSpeedScroller;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.viewpager.SquarePageIndicator;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.teltatro.sdk.R;

import java.lang.reflect.Field;
import java.util.List;

public class GuessYouLikeView {
    private RelativeLayout mHeadView;
    private ViewPager mGuessViewPager;
    private GuessAdapter mAdapter;
    /**
     * Number of apps in the list, set by notifyChange; instantiateItem uses it as the modulus that
     * maps a virtual pager position to a list index.
     */
    private int totalPage = 1;
    /**
     * Step the auto-flow timer adds to the current item: +1 after a forward swipe, -1 after a
     * backward one.
     */
    protected int viewPagerOrder = 1;
    private List<AppBean> mGuessYouLikeList;
    /**
     * Current auto-flow Handler; null while the timer is stopped.
     */
    private Handler handler;
    /**
     * Set to false by stopAutoFlowTimer; the idle scroll state restarts the timer only when this
     * is false.
     */
    private boolean isAutoFlow = true;
    private Context mContext;
    private SquarePageIndicator mIndicator;

    /**
     * Jumps to the first app of the next cycle and restarts auto-flow; it does nothing before
     * getHeadView or when the list is empty.
     */
    public void setPageFromStart() {
        if (mGuessViewPager == null || mGuessYouLikeList == null || mGuessYouLikeList.size() == 0) {

        } else {
            int length = mGuessYouLikeList.size();
            // Rounds up to the next multiple of the list size, so the shown index becomes 0, e.g.
            // size 4 and current item 4002 give 4 * (1000 + 1) = 4004, and 4004 % 4 = 0.
            int position = length * (mGuessViewPager.getCurrentItem() / length + 1);
            mGuessViewPager.setCurrentItem(position);
            startAutoFlowTimer();
        }
    }

    /**
     * The list reference is kept as given, so clear() empties the caller's own list; the context
     * must be an NdAnalyticsActivity, because getHeadView casts it.
     */
    public GuessYouLikeView(Context context, List<AppBean> yourLikeList) {
        mContext = context;
        mGuessYouLikeList = yourLikeList;
    }

    /**
     * Must run before setAdapter, since notifyChange uses the pager, indicator and adapter created
     * here.
     */
    public View getHeadView() {
        mHeadView = (RelativeLayout) View.inflate(mContext, 2130903394, null);
        mGuessViewPager = (ViewPager) mHeadView.findViewById(R.id.recommend_pager);
        ((NdAnalyticsActivity) mContext).addIgnorView(mHeadView.findViewById(R.id.recommend_pager));
        // Any exception from the reflection is swallowed, and the pager then keeps its own
        // scroller.
        try {
            // Replace the pager's scroller through reflection to control the paging speed
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(mGuessViewPager.getContext(),
                    new AccelerateInterpolator());
            mField.set(mGuessViewPager, mScroller);
        } catch (Exception e) {
        }

        mIndicator = (SquarePageIndicator) mHeadView.findViewById(R.id.indicator);
        mIndicator.setSnap(true);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts equal to the first item notifyChange selects (size * 1000), so the first
            // selection compares against the real start position; it uses the list size at the
            // time getHeadView runs.
            private int mPos = 1 * mGuessYouLikeList.size() * 1000;

            @Override
            public void onPageSelected(int position) {
                // A lower position means the user moved backward, so auto-flow keeps going that
                // way.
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
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (isAutoFlow == false) {
                            startAutoFlowTimer();
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // Dragging cancels the timer and sets isAutoFlow to false, and the IDLE
                        // case then restarts it once the page settles.
                        stopAutoFlowTimer();
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                    default:
                        if (isAutoFlow == false) {
                            startAutoFlowTimer();
                        }
                        break;
                }
            }
        });
        // The adapter registers its event listeners in its constructor, so they exist from this
        // point until clear() removes them.
        mAdapter = new GuessAdapter(mContext);
        return mHeadView;
    }

    public void setAdapter() {
        notifyChange();
    }

    private void notifyChange() {
        // getCount reads totalPage, so it must be set before the adapter is attached.
        totalPage = mGuessYouLikeList.size();
        mGuessViewPager.setAdapter(mAdapter);
        // With a single app getCount is 1, so the indicator stays as it is and no timer starts.
        if (mAdapter.getCount() > 1) {
            // Starting at size * 1000, a multiple of the size, shows app 0 and leaves about a
            // thousand cycles of room to swipe backward, e.g. size 5 gives 5000.
            mGuessViewPager.setCurrentItem(1 * totalPage * 1000);
            mIndicator.setVisibility(View.VISIBLE);
            mIndicator.setTotalPage(totalPage);
            mIndicator.setViewPager(mGuessViewPager, 0);
            startAutoFlowTimer();
        }
    }

    /**
     * 打开详情页面
     * 
     * @param position
     */
    private void openAppDetailActivity(int position) {
        // position is a list index (curPos from instantiateItem), not a raw pager position.
        Object obj = mGuessYouLikeList.get(position);
        if (obj instanceof AppBean) {
            AppBean bean = (AppBean) obj;
            String urlStr = bean.detailUrl;
            Intent intent = new Intent(mContext, DetailActivity.class);
            // The detail screen gets the app's detailUrl under the "URL" key.
            intent.putExtra("URL", urlStr);
            mContext.startActivity(intent);
        }
    }

    /**
     * Holds the views found in one inflated page; instantiateItem stores it as that page's tag.
     */
    class GuessYouLikeViewHolder {

        public FrameLayout guessView;

        public ImageView iconView;

        public TextView nameView;

        public TextView version_size_View;

        public ProgressButton stateView;

        public TextView recommendDesc;

    }

    /**
     * Pages are built fresh for each position, and any of the four app events listed in the
     * constructor schedules a full rebuild.
     */
    public class GuessAdapter extends PagerAdapter implements SystemEvent.EventListener {

        private LayoutInflater mInflater;

        public GuessAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
            SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
            SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
            SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
        }

        @Override
        public int getCount() {
            // A single app gives one page; with more apps the count is Integer.MAX_VALUE, which
            // makes paging endless, and a null or empty list falls back to 1.
            return totalPage == 1 ? 1 : (mGuessYouLikeList == null ? 0 : mGuessYouLikeList.size()) == 0 ? 1
                    : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager destroy and re-instantiate every page on
            // notifyDataSetChanged, so install-state changes show up.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = null;
            // Maps the virtual position onto the list, e.g. 5 apps and position 5003 give index 3;
            // the check against 0 avoids dividing by zero.
            final int curPos = totalPage == 0 ? 0 : position % totalPage;
            if (curPos > mGuessYouLikeList.size() - 1) {

            } else {
                view = mInflater.inflate(2130903181, null);

                final AppBean info = mGuessYouLikeList.get(curPos);
                GuessYouLikeViewHolder holder = new GuessYouLikeViewHolder();
                holder.guessView = (FrameLayout) view.findViewById(R.id.guess_view);
                holder.iconView = (ImageView) view.findViewById(R.id.icon);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.version_size_View = (TextView) view.findViewById(R.id.version_and_size);
                holder.stateView = (ProgressButton) view.findViewById(R.id.btn_state);
                holder.recommendDesc = (TextView) view.findViewById(R.id.recommend_app_desc);

                view.setTag(holder);
                ((ViewPager) container).addView(view);

                holder.stateView.setFocusable(false);

                holder.nameView.setText(info.name);
                holder.recommendDesc.setText(info.explain);
                holder.guessView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAppDetailActivity(curPos);
                    }
                });
                // Default line built from size and number; it is replaced below when an
                // incremental size is known.
                holder.version_size_View.setText(mContext.getString(2131296837, info.size, info.number));
                // Apps found in InstalledAppUpdate's map with a non-empty incSize other than "0"
                // get a styled size line.
                if (InstalledAppUpdate.getMap().containsKey(info.identifier)) {
                    InstalledAppBean tmpBean = InstalledAppUpdate.getMap().get(info.identifier);
                    if (!TextUtils.isEmpty(tmpBean.incSize) && !tmpBean.incSize.equals("0")) {
                        // Strike through the full size and show the incremental size in green
                        String startStr = info.size + "  " + tmpBean.incSize;
                        String tmpStr = mContext.getString(2131296837, startStr, info.number);
                        int start = tmpStr.indexOf(startStr);
                        // Span bounds for size "12M" and incSize "3M": startStr "12M  3M" begins
                        // at s, so the strikethrough covers s..s+3, secondStart skips the two
                        // spaces to s+5, and the green span ends at s+7.
                        int end = start + info.size.length();
                        int secondStart = end + 1;
                        secondStart++;
                        int secondEnd = start + startStr.length();
                        SpannableStringBuilder style = new SpannableStringBuilder(tmpStr);
                        style.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        style.setSpan(new ForegroundColorSpan(Color.rgb(0x00, 0x80, 0x00)), secondStart, secondEnd,
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.version_size_View.setText(style);
                    }
                }

                holder.stateView.resetButton();
                final ProgressButton pb = holder.stateView;
                final View pageView = view;
                PandaImageHelper.load(holder.iconView, info.logo, 2130838036);
                holder.stateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NdWrapAnalytics.onEvent(mContext, 170038);
                        AppStateBusiness.excuteFunction(mContext, info, pb);
                        UiHelper.updateAppProgress(pageView);
                    }
                });
                // The button is tagged with the app's resId.
                holder.stateView.setTag(info.resId);
                // Button text is set from the app's current state before any click.
                AppStateBusiness.setBtnText(mContext, info, holder.stateView);
                UiHelper.updateAppProgress(holder.stateView);
            }
            return view;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        /**
         * 反注册
         */
        public void unRegisterListener() {
            SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
            SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
            SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
            SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
        }

        long mEventTime = 0;

        /**
         * Created on the thread that builds the adapter; every message only calls
         * notifyDataSetChanged, whatever its what value.
         */
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                notifyDataSetChanged();
            }
        };

        /**
         * Both branches share mEventTime, so an install and an uninstall close together lead to a
         * single delayed refresh; events inside the window are dropped, not queued.
         */
        @Override
        public void onEvent(int eventType, Intent data) {

            LogUtil.d("GuessAdapter", "eventType=" + eventType);

            // Throttle refreshes to at most one per half second
            if (eventType == SystemEventConst.EVENT_TYPE_UPGRADE || eventType == SystemEventConst.EVENT_TYPE_INSTALL) {
                long now = System.currentTimeMillis();
                // Window and delay are both half of SystemConst.SECOND, measured in the same units
                // as currentTimeMillis.
                double dis = SystemConst.SECOND * 0.5;
                if (now - mEventTime > dis) {
                    mEventTime = now;
                    mHandler.sendEmptyMessageDelayed(0, ((int) dis));
                }
            } else if (eventType == SystemEventConst.EVENT_TYPE_APP_CHANGE
                    || eventType == SystemEventConst.EVENT_TYPE_UNINSTALL) {
                long now = System.currentTimeMillis();
                double dis = SystemConst.SECOND * 0.5;
                if (now - mEventTime > dis) {
                    mEventTime = now;
                    mHandler.sendEmptyMessageDelayed(1, ((int) dis));
                }
            }
        }
    }

    /**
     * Stops any existing timer first, so only one chain of messages runs; each tick moves the
     * pager by viewPagerOrder and posts the next tick 5000 ms later.
     */
    public void startAutoFlowTimer() {
        if (handler != null) {
            stopAutoFlowTimer();
        }
        isAutoFlow = true;
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (mGuessViewPager != null) {
                    // The tick does nothing further once the pager is null, which ends the chain.
                    mGuessViewPager.setCurrentItem(mGuessViewPager.getCurrentItem() + viewPagerOrder);
                    Message pagerMessage = handler.obtainMessage(0);
                    sendMessageDelayed(pagerMessage, 5000);
                }
            };
        };
        Message pagerMessage = handler.obtainMessage(0);
        handler.sendMessageDelayed(pagerMessage, 5000);
    }

    /**
     * Removing pending what=0 messages ends the self-posting chain; isAutoFlow=false lets the idle
     * scroll state restart it.
     */
    public void stopAutoFlowTimer() {
        isAutoFlow = false;
        if (handler != null) {
            handler.removeMessages(0);
        }
        handler = null;
    }

    /**
     * Teardown order: stop the timer, drop event listeners, then remove the pages and empty the
     * shared list so the adapter reports no data.
     */
    public void clear() {
        stopAutoFlowTimer();
        if (mAdapter != null) {
            mAdapter.unRegisterListener();
        }
        if (mGuessViewPager != null) {
            mGuessViewPager.removeAllViews();
            mGuessYouLikeList.clear();
            mAdapter.notifyDataSetChanged();
        }

    }
}
