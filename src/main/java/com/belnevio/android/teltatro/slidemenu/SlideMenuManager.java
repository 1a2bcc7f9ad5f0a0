/*
 * Builds and drives a side menu inside a given view: a memory-cleaning dial at the top and five
 * icon grids (space, manage, tools, topics, others), whose entries are kept in mMapPlug under the
 * section keys 2, 3, 4, 5 and 0. The constructor binds the views, fills each section with built-in
 * entries, merges in plugin entries from PluginProvider and registers for SystemEvent
 * notifications. Grid taps go through onIntentItemClick, which starts built-in screens, queues
 * plugin downloads, or checks a plugin file's MD5 before launching it through PluginProxyActivity.
 * Event callbacks post to mHandler, so list reloads and dial redraws run on the thread that built
 * the manager, while the private handler runs the two-step needle animation after a clean. The
 * static isPlugDelete flag, set by long-click events, blocks item taps in all five grids while
 * delete mode is on.
 */
package com.belnevio.android.teltatro.slidemenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.PlugBean;
import com.belnevio.android.teltatro.business.FocusBusiness;
import com.belnevio.android.teltatro.common.CommonSkipPageBO;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.manage.SoftInstalledActivity;
import com.belnevio.android.teltatro.manage.SoftUpgradedActivity;
import com.belnevio.android.teltatro.manage.cacheclean.scan.CleanScanActivity;
import com.belnevio.android.teltatro.manage.speedup.memory.MemoryBusiness;
import com.belnevio.android.teltatro.more.AboutActivity;
import com.belnevio.android.teltatro.more.CheckedListActivity;
import com.belnevio.android.teltatro.more.NoNetConnentActivity;
import com.belnevio.android.teltatro.more.SearchCopyAppActivity;
import com.belnevio.android.teltatro.more.SettingsActivity;
import com.belnevio.android.teltatro.plugin.PluginManagerActivity;
import com.belnevio.android.teltatro.plugin.depthoptimize.DepthOptimizeActivity;
import com.belnevio.android.teltatro.plugin.append.PluginDownloadHelper;
import com.belnevio.android.teltatro.plugin.append.PluginProvider;
import com.belnevio.android.teltatro.provider.CheckResultProvider;
import com.belnevio.android.teltatro.softmove.SoftMoveActivity;
import com.belnevio.android.teltatro.util.code.MD5Util;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.web.WebViewActivity;
import com.belnevio.android.teltatro.widget.GridViewForScrollView;
import com.belnevio.android.pandaspace.plugin.framework.PluginProxyActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class controls the head section and free gain's classes of left column.
 */
public class SlideMenuManager implements SystemEvent.EventListener {

    /**
     * if is is true, can delete.
     */
    public static boolean isPlugDelete = false;

    /**
     * manage data,show in the space,mangae,tools,and topic.
     */
    private Map<Integer, List<PlugBean>> mMapPlug;

    private Activity mActivity;
    private View mSlideView;
    /**
     * Start and end angles, in degrees, of the needle sweep started by getMemory and by handler
     * message 0; a tap on the clean button sets them to the current angle and BEGINPOINT so that
     * the needle sweeps back to zero.
     */
    private float fromDegree;
    private float toDegree;
    private ImageView pointerView;
    private Button btnMemory;
    private Button btnBoot;
    private TextView tvMemory;
    private ImageView clearLoadView;
    private RelativeLayout memoryLayout;
    private ImageView bootIcon;
    /**
     * One adapter per grid, each created the first time its set* method runs and reused on later
     * calls.
     */
    private SlideGridViewAdapter mSpaceAdapter;
    private SlideGridViewAdapter mManagesAdapter;
    private SlideGridViewAdapter mToolsAdapter;
    private SlideGridViewAdapter mTopicsAapter;
    private SlideGridViewAdapter mOthersAapter;
    private GridViewForScrollView mSpaceGridView;
    private GridViewForScrollView mManageGridView;
    private GridViewForScrollView mToolsGridView;
    private GridViewForScrollView mTopicsGridView;
    private GridViewForScrollView mOthersGridView;
    /**
     * Needle range: an unused-memory fraction f becomes f * ENDPOINT degrees, so 0.5 gives 130 and
     * 1.0 gives 260.
     */
    private static float BEGINPOINT = 0;
    private static float ENDPOINT = 260;
    /**
     * Bounds of the second needle sweep (handler message 1), from BEGINPOINT up to the fraction
     * read after the clean.
     */
    private float newFromDegree;
    private float newToDegree;
    /**
     * Last unused fraction read from MemoryBusiness; it colours the readout and becomes the
     * needle's start angle when the next clean begins.
     */
    private float memoryPercent;
    private TextView tvPercent;
    DecimalFormat mFormat = new DecimalFormat("0.00");
    /**
     * Free memory as returned by MemoryBusiness; it is shown divided by 1024 * 1024.
     */
    private long availMemory;
    /**
     * The fraction and the count that the clean callback reports; the finishing toast shows the
     * fraction as a whole percentage.
     */
    private float clearedPercent;
    private int clearMemoryCount;
    private Animation clearAnim;
    /**
     * Moment the last clean finished animating; taps within 10 * SystemConst.SECOND of it only
     * show a hint.
     */
    private long clearedTime;
    /**
     * Page opened in WebViewActivity by the help entry of the others section.
     */
    private final String FEED_BACK_URL = SystemConst.BASE_URL + "/Help/faa";

    /**
     * slidemenuManger constructor.
     * @param activity the activity
     * @param slideView  the slideView
     */
    public SlideMenuManager(Activity activity, View slideView) {
        mMapPlug = new HashMap<Integer, List<PlugBean>>();
        mActivity = activity;
        mSlideView = slideView;
        // The steps depend on their order: initView and initSlideSpeedUp look up the views that
        // the set* methods and getMemory use, the init* calls create the section lists that
        // updatePlugList merges plugins into, and showNewPlug reads the badge view from the bound
        // layout.
        initView();
        setScrollView();
        initSlideSpeedUp();// speedup initData
        initSpace();// Space initData
        initManage();// Manage initData
        initTools();// Tool initData
        initTopics();// Topic initData
        initOther();// Other initData
        initPulginManager();// Management plugin
        // Merges the visible or installed plugins into the section lists and refreshes the grids.
        updatePlugList();
        showNewPlug();
        // Each registration here is undone one for one by unregisterSystemEvent.
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_PLUG_LONGCLICK, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_PLUG_DOWNLOAD, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_PLUG_DOWNLOAD_FINISH, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_SLIDE_DELETE_FINISH, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_PLUG_MEMORY, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_PLUG_OPEN, this);
    }

    /**
     * Removes the listeners the constructor and the grids' adapters registered; the owning
     * activity calls it as it is destroyed.
     */
    public void unregisterSystemEvent() {
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_PLUG_LONGCLICK, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_PLUG_DOWNLOAD, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_PLUG_DOWNLOAD_FINISH, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_SLIDE_DELETE_FINISH, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_PLUG_MEMORY, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_PLUG_OPEN, this);
        // Pairs with the registration that setManage makes when it first creates the manage
        // adapter.
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_SYNCAUTOCLOUND, mManagesAdapter);
        // All five adapters exist at this point because the constructor's init* calls create them;
        // a null adapter would throw here.
        for (SlideGridViewAdapter adapter : new SlideGridViewAdapter[] { mSpaceAdapter, mManagesAdapter,
                mToolsAdapter, mTopicsAapter, mOthersAapter }) {
            adapter.unregisterSystemEvent();
        }
    }

    /**
     * Binds the five grids; this must run before the set* methods, which attach adapters and click
     * listeners to these views.
     */
    private void initView() {
        // space
        mSpaceGridView = (GridViewForScrollView) mSlideView.findViewById(R.id.slide_grie_space_id);
        // manage
        mManageGridView = (GridViewForScrollView) mSlideView.findViewById(R.id.slide_grie_manage_id);
        // tool
        mToolsGridView = (GridViewForScrollView) mSlideView.findViewById(R.id.slide_grie_tool_id);
        // topic
        mTopicsGridView = (GridViewForScrollView) mSlideView.findViewById(R.id.slide_grie_topic_id);
        mOthersGridView = (GridViewForScrollView) mSlideView.findViewById(R.id.slide_grie_other_id);
    }

    /**
     * speedUp init Data.
     */
    public void initSlideSpeedUp() {
        // Binds the dial widgets and routes four views to speedUpClickListener, whose switch on
        // the view id decides whether a tap cleans memory or opens the scan screen.
        pointerView = (ImageView) mSlideView.findViewById(R.id.clear_imagview_point_id);
        btnMemory = (Button) mSlideView.findViewById(R.id.clear_button_id);
        btnBoot = (Button) mSlideView.findViewById(R.id.clear_startmanage_id);
        tvMemory = (TextView) mSlideView.findViewById(R.id.clear_textview_memory_id);
        tvPercent = (TextView) mSlideView.findViewById(R.id.clear_text_percent_id);
        clearLoadView = (ImageView) mSlideView.findViewById(R.id.clear_icon_loading_id);
        memoryLayout = (RelativeLayout) mSlideView.findViewById(R.id.clear_rootview_id);
        bootIcon = (ImageView) mSlideView.findViewById(R.id.clear_startmanage_icon_id);
        // setOnclickListener one
        btnMemory.setOnClickListener(speedUpClickListener);
        memoryLayout.setOnClickListener(speedUpClickListener);
        // set On ClickListener two and three.
        btnBoot.setOnClickListener(speedUpClickListener);
        bootIcon.setOnClickListener(speedUpClickListener);

        // loading
        clearAnim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate);
        // A linear interpolator keeps the loading spinner turning at a steady rate instead of
        // easing in and out on each turn.
        LinearInterpolator lin = new LinearInterpolator();
        clearAnim.setInterpolator(lin);
    }

    /**
     * Colours both readouts by the unused fraction, truncated to a whole percent: up to 20 is
     * green, 21 to 29 yellow, 30 and above red; e.g. 0.257 becomes 25 and turns yellow.
     */
    private void getTextColor(float memoryPercent) {
        int percent = (int) (memoryPercent * 100);
        if (percent <= 20) {
            tvMemory.setTextColor(mActivity.getResources().getColor(R.color.text_memory_green));
            tvPercent.setTextColor(mActivity.getResources().getColor(R.color.text_memory_green));
        } else if (percent >= 20 && percent < 30) {
            tvMemory.setTextColor(mActivity.getResources().getColor(R.color.text_memory_yellow));
            tvPercent.setTextColor(mActivity.getResources().getColor(R.color.text_memory_yellow));
        } else {
            tvMemory.setTextColor(mActivity.getResources().getColor(R.color.text_memory_red));
            tvPercent.setTextColor(mActivity.getResources().getColor(R.color.text_memory_red));
        }
    }
    /**
     * Memory values need to obtain and set Display.
     */
    public void getMemory() {
        // Reached through mHandler message 3. Reads the free memory and the unused fraction,
        // colours the readout, then sweeps the needle from BEGINPOINT to fraction * ENDPOINT; e.g.
        // 0.4 gives 104 degrees.
        availMemory = MemoryBusiness.getAvailMemory(mActivity);
        memoryPercent = MemoryBusiness.getUnusedMemoryPercent(mActivity);
        getTextColor(memoryPercent);
        // Ini data
        tvMemory.setText("0");
        fromDegree = BEGINPOINT;
        toDegree = (memoryPercent) * ENDPOINT;
        RotateAnimation animation = new RotateAnimation(fromDegree, toDegree,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        // setFillAfter keeps the needle at its end angle once the animation is over, instead of
        // snapping back to the start.
        animation.setFillAfter(true);
        pointerView.startAnimation(animation);
        // memory
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Integer division by 1,048,576 truncates; e.g. 524,288,000 is shown as 500.
                tvMemory.setText(String.valueOf((int) (availMemory / (1024 * 1024))));
            }
        });
    }

    /**
     * Built-in entries for section key 2. plugType 0 marks an entry as built-in, so
     * onIntentItemClick dispatches it by tagId, the string resource id that also gives its label.
     */
    private void initSpace() {
        int[] sId = {R.string.slide_menu_item_name_installed, R.string.slide_menu_item_name_softmove};
        int[] rId = {R.drawable.pandabar_space_installed, R.drawable.pandabar_space_softmove};

        List<PlugBean> plugSpaceList = new ArrayList<PlugBean>();
        for (int i = 0; i < sId.length; i++) {
            PlugBean pb = new PlugBean();
            pb.classifyId = 2;
            pb.plugType = 0;
            pb.tagId = sId[i];
            pb.iconId = rId[i];
            pb.name = mActivity.getString(sId[i]);
            plugSpaceList.add(pb);
        }
        mMapPlug.put(2, plugSpaceList);
        setSpace();
    }

    /**
     * The adapter is created only once, so a second call reloads the list and rebinds the click
     * listener without making a new adapter.
     */
    private void setSpace() {
        if (mSpaceAdapter == null) {
            mSpaceAdapter = new SlideGridViewAdapter(mActivity, mSpaceGridView);
        }
        mSpaceAdapter.initList(mMapPlug.get(2));
        mSpaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Taps do nothing here while delete mode is on; the same check guards every grid.
                if (!isPlugDelete) {
                    onIntentItemClick(mMapPlug.get(2), position);
                }
            }
        });
    }

    /**
     * A tap on the plugin title bar logs an analytics event and opens PluginManagerActivity.
     */
    private void initPulginManager() {
        TextView textView = (TextView) mSlideView.findViewById(R.id.plugin_titlebar);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NdWrapAnalytics.onEvent(mActivity, 190027);
                Intent intent = new Intent(mActivity, PluginManagerActivity.class);
                mActivity.startActivity(intent);
            }

        });
    }

    private void setScrollView() {
        final ScrollView mScrollView = (ScrollView) mSlideView.findViewById(R.id.sideview_scroll_id);
        // Returning false from onTouch lets the ScrollView go on handling every touch as usual.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // scroll_height
                int scrollY = mScrollView.getScrollY() + mScrollView.getHeight();
                // the biggest height of scroll.
                int measuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();
                boolean focusNew = PreferenceUtil.getBoolean(mActivity,
                        PreferenceUtil.KEY_FOCUS_MENU_ADDSHOW, false);
                return false;
            }
        });
    }

    /**
     * Show New Flag.
     */
    private void showNewPlug() {
        // Shows the update badge when PluginProvider reports a count above zero for type 1 and
        // hides it otherwise; mHandler calls this after every message, so the badge follows list
        // changes.
        int num = PluginProvider.getDataByType(mActivity, 1);
        // the adapterView;
        ImageView newView = (ImageView) mSlideView.findViewById(R.id.plugin_update_num);

        if (num > 0) {
            newView.setVisibility(View.VISIBLE);
        } else {
            newView.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as initSpace, with one built-in entry under key 3.
     */
    private void initManage() {
        int[] sId = {R.string.slide_menu_item_name_manage_upgrade};
        int[] rId = {R.drawable.pandabar_manage_upgrade};
        List<PlugBean> plugManagesList = new ArrayList<PlugBean>();
        for (int i = 0; i < sId.length; i++) {
            PlugBean pb = new PlugBean(3, 0, sId[i], rId[i], mActivity.getString(sId[i]));
            plugManagesList.add(pb);
        }
        mMapPlug.put(3, plugManagesList);
        setManage();
    }

    /**
     * Manage init data.
     */
    public void setManage() {
        // When the manage adapter is first created it is also registered for
        // EVENT_TYPE_SYNCAUTOCLOUND; unregisterSystemEvent removes that registration.
        if (mManagesAdapter == null) {
            mManagesAdapter = new SlideGridViewAdapter(mActivity, mManageGridView);
            SystemEvent.addListener(SystemEventConst.EVENT_TYPE_SYNCAUTOCLOUND, mManagesAdapter);
        }
        mManagesAdapter.initList(mMapPlug.get(3));
        mManageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (!isPlugDelete) {
                    onIntentItemClick(mMapPlug.get(3), position);
                }
            }
        });
    }

    /**
     * Setup topic.
     */
    public void initTopics() {
        // Topics start with an empty list under key 5; updatePlugList refills this same list
        // object from PluginProvider.getTopicList.
        List<PlugBean> plugTopicsList = new ArrayList<PlugBean>();
        mMapPlug.put(5, plugTopicsList);
        setTopics();
    }

    /**
     * Topics View.
     */
    public void setTopics() {
        if (mTopicsAapter == null) {
            mTopicsAapter = new SlideGridViewAdapter(mActivity, mTopicsGridView);
        }
        mTopicsAapter.initList(mMapPlug.get(5));
        mTopicsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (!isPlugDelete) {
                    onIntentItemClick(mMapPlug.get(5), position);
                }
            }
        });
    }

    /**
     * Tools InitData.
     */
    public void initTools() {
        // Same pattern as initSpace, with two built-in entries under key 4.
        int[] sId = {R.string.slide_menu_item_name_focus_safe, R.string.slide_menu_item_name_check_copy};
        int[] rId = {R.drawable.pandabar_focus_safe, R.drawable.pandabar_check_copy};

        List<PlugBean> plugToolsList = new ArrayList<PlugBean>();
        for (int i = 0; i < sId.length; i++) {
            PlugBean pb = new PlugBean(4, 0, sId[i], rId[i], mActivity.getString(sId[i]));
            plugToolsList.add(pb);
        }
        mMapPlug.put(4, plugToolsList);
        setTools();
    }

    /**
     * Tools data.
     */
    public void setTools() {
        if (mToolsAdapter == null) {
            mToolsAdapter = new SlideGridViewAdapter(mActivity, mToolsGridView);
        }
        mToolsAdapter.initList(mMapPlug.get(4));
        mToolsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (!isPlugDelete) {
                    onIntentItemClick(mMapPlug.get(4), position);
                }
            }
        });
    }

    /**
     * Same pattern as initSpace, with the settings, about and help entries under key 0.
     */
    private void initOther() {
        int []sId = {R.string.slide_menu_item_name_setting, R.string.slide_menu_item_name_about_us,
                R.string.slide_menu_item_name_help };
        int[] rId = {R.drawable.pandabar_setting, R.drawable.slide_menu_item_icon_about,
                R.drawable.slide_menu_item_icon_help };

        List<PlugBean> plugOthersList = new ArrayList<PlugBean>();
        for (int i = 0; i < sId.length; i++) {
            PlugBean pb = new PlugBean(0, 0, sId[i], rId[i], mActivity.getString(sId[i]));
            plugOthersList.add(pb);
        }
        mMapPlug.put(0, plugOthersList);
        setOther();
    }
    /**
     * Setting and help and about.
     */
    public void setOther() {
        if (mOthersAapter == null) {
            mOthersAapter = new SlideGridViewAdapter(mActivity, mOthersGridView);
        }
        mOthersAapter.initList(mMapPlug.get(0));
        mOthersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (!isPlugDelete) {
                    onIntentItemClick(mMapPlug.get(0), position);
                }
            }
        });
    }

    /**
     * Dispatches on the tapped bean. A section 5 bean opens its detailUrl through
     * CommonSkipPageBO, plugType 0 opens a built-in screen chosen by tagId, a plugin whose type is
     * not 5 is handled by its install flag, and a type 5 plugin opens DepthOptimizeActivity. The
     * order matters: a topic bean is caught by classifyId before plugType or type is checked.
     */
    private void onIntentItemClick(List<PlugBean> plugList, int position) {
        // The position comes from the grid whose list was passed in, so it indexes that same list.
        PlugBean pb = plugList.get(position);

        if (pb.classifyId == 5) {
            NdWrapAnalytics.onEvent(mActivity, 200078);
            LogUtil.d("UserAction", "点击了左側工具欄-廠商合作");
            CommonSkipPageBO commonSkipPageBO = new CommonSkipPageBO(mActivity);
            commonSkipPageBO.startSkipByAct(pb.detailUrl);
        } else if (pb.plugType == 0) {
            int sId = pb.tagId;
            switch (sId) {
                case R.string.slide_menu_item_name_installed:
                    NdWrapAnalytics.onEvent(mActivity, 182024);
                    Intent intent = new Intent(mActivity, SoftInstalledActivity.class);
                    mActivity.startActivity(intent);
                    break;

                case R.string.slide_menu_item_name_softmove:
                    NdWrapAnalytics.onEvent(mActivity, 182025);
                    Intent moveIntent = new Intent(mActivity, SoftMoveActivity.class);
                    mActivity.startActivity(moveIntent);
                    break;

                case R.string.slide_menu_item_name_setting:
                    NdWrapAnalytics.onEvent(mActivity, 182034);
                    Intent sintent = new Intent(mActivity, SettingsActivity.class);
                    mActivity.startActivity(sintent);
                    break;
                case R.string.slide_menu_item_name_manage_upgrade:
                    NdWrapAnalytics.onEvent(mActivity, 182026);
                    PreferenceUtil.putBoolean(mActivity, PreferenceUtil.KEY_FOCUS_MENU_ISSHOW, true);
                    Intent intentUpgrade = new Intent(mActivity, SoftUpgradedActivity.class);
                    mActivity.startActivity(intentUpgrade);
                    break;
                case R.string.slide_menu_item_name_help:
                    NdWrapAnalytics.onEvent(mActivity, 182035);
                    Intent wIntent = new Intent(mActivity, WebViewActivity.class);
                    wIntent.putExtra("URL", FEED_BACK_URL);
                    wIntent.putExtra("SHOWTITLE", false);
                    wIntent.putExtra("TITLE",
                            mActivity.getString(R.string.slide_menu_item_name_help));
                    mActivity.startActivity(wIntent);
                    break;
                case R.string.slide_menu_item_name_about_us:
                    NdWrapAnalytics.onEvent(mActivity, 182036);
                    Intent aintent = new Intent(mActivity, AboutActivity.class);
                    mActivity.startActivity(aintent);
                    break;

                case R.string.slide_menu_item_name_focus_safe:
                	NdWrapAnalytics.onEvent(mActivity, 182032);
                	FocusBusiness.startDaemon(mActivity, null, null);
                    break;

                //复制应用检测
                case R.string.slide_menu_item_name_check_copy:
                    NdWrapAnalytics.onEvent(mActivity, 182030);
                    // Without a network the no-network screen opens. Otherwise the stored count of
                    // unmanaged results picks the screen: zero starts a new search, and any other
                    // count lists the earlier results.
                    if (!TelephoneUtil.isNetworkAvailable(mActivity)) {
                        Intent nanintent = new Intent(mActivity, NoNetConnentActivity.class);
                        nanintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(nanintent);
                    } else {
                        int uncount = CheckResultProvider.getUnManageCount(mActivity);
                        Intent checkintent;
                        if (uncount == 0) {
                            checkintent = new Intent(mActivity, SearchCopyAppActivity.class);
                            checkintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                            checkintent = new Intent(mActivity, CheckedListActivity.class);
                            checkintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        mActivity.startActivity(checkintent);
                    }
                    break;
                default:
                    break;
            }
        } else if (pb.type != 5) {
            // installFlag 0 or 3 queues a download and 1 launches the plugin; any other value,
            // such as 2, does nothing on a tap.
            int installFlag = pb.installFlag;
            if (installFlag == 0 || installFlag == 3) {
                // With no network a toast is shown and the method returns before anything is
                // queued.
                if (!TelephoneUtil.isNetworkAvailable(Teltatro.getContext())) {
                    ToastUtil.showToast(Teltatro.getContext(),
                            Teltatro.getContext().getString(R.string.plug_download_make_sure_network));
                    return;
                }
                PluginDownloadHelper.add(Teltatro.getContext(), pb);
            } else if (installFlag == 1) {
                // The first tap on a plugin stores KEY_PLUG_FIRST_RUN plus its identifier and asks
                // mHandler to refresh the grids; later taps skip this step.
                boolean isRun = PreferenceUtil.getBoolean(mActivity,
                        PreferenceUtil.KEY_PLUG_FIRST_RUN + pb.identifier, false);
                if (!isRun) {
                    // save it one time
                    PreferenceUtil.putBoolean(mActivity, PreferenceUtil.KEY_PLUG_FIRST_RUN
                            + pb.identifier, true);
                    // refresh the list
                    mHandler.sendEmptyMessage(1);
                }
                // The path comes from the same builder that launchPlugin uses, so the file that is
                // checked is the file that is launched.
                String pluginApkPath = PlugBean.getPlugStartPath(SystemConst.PLUGIN_FILE,
                        pb.identifier, pb.versionCode, pb.type);
                // if the md5 check the error will delete the file,so need
                // re-download
                String fileMD5 = MD5Util.getFileMD5(pluginApkPath);

                // Only a file whose MD5 matches pb.md5, compared without regard to case through
                // toUpperCase, is launched; a null digest or a mismatch goes to
                // PluginProvider.handlePluginError.
                if (fileMD5 != null && fileMD5.toUpperCase().equals(pb.md5.toUpperCase())) {
                    launchPlugin(pb.identifier, pb.versionCode, pb.type);
                } else {
                    PluginProvider.handlePluginError(mActivity, pb);
                }
            }
        } else {
            // a delivered app (type 5): its page with an install button; opening it clears the new mark
            PreferenceUtil.putBoolean(mActivity, PreferenceUtil.KEY_DEPTH_OPTIMIZE_FIRST_RUN + pb.identifier
                    + pb.versionCode, false);
            Intent dintent = new Intent(mActivity, DepthOptimizeActivity.class);
            dintent.putExtra("identifier", pb.identifier);
            dintent.putExtra("versionCode", pb.versionCode);
            dintent.putExtra("webUrl", pb.detailUrl);
            dintent.putExtra("name", pb.name);
            mActivity.startActivity(dintent);
        }
    }

    @Override
    public void onEvent(int eventType, Intent data) {

        // ishave is computed once on entry and is used only by the long-click branch; the
        // delete-finish branch calls isHavePlug again.
        boolean ishave = isHavePlug();
        boolean isDelete = false;
        // With a null Intent, isDelete stays false.
        if (data != null) {
            isDelete = data.getBooleanExtra("isDelete", false);
        }
        //in free plug banner have long click
        if (eventType == SystemEventConst.EVENT_TYPE_PLUG_LONGCLICK) {
            // Delete mode changes only when some removable plugin is shown; with none, the flag is
            // cleared and a request to delete shows the plug_not_show toast.
            if (ishave) {
                isPlugDelete = isDelete;
                // The manage, tools, space and topics adapters follow the flag; the others adapter
                // is not called here.
                if (mManagesAdapter != null) {
                    mManagesAdapter.setDelete(isDelete);
                }
                if (mToolsAdapter != null) {
                    mToolsAdapter.setDelete(isDelete);
                }
                if (mSpaceAdapter != null) {
                    mSpaceAdapter.setDelete(isDelete);
                }
                if (mTopicsAapter != null) {
                    mTopicsAapter.setDelete(isDelete);
                }
            } else {
                isPlugDelete = false;
                if (isDelete) {
                    ToastUtil.showToast(mActivity, R.string.plug_not_show);
                }
            }
            //in free gain download
        } else if ((eventType == SystemEventConst.EVENT_TYPE_PLUG_DOWNLOAD)
                || (eventType == SystemEventConst.EVENT_TYPE_PLUG_DOWNLOAD_FINISH)) {
            // Download progress and download completion both reload the plugin list on mHandler's
            // thread.
            mHandler.sendEmptyMessage(0);
        } else if (eventType == SystemEventConst.EVENT_TYPE_PLUG_OPEN) {
            // start action
            String key = data.getStringExtra("key");
            // The key in the event's "key" extra picks the plugin to start.
            launchPluginByKey(key);
        } else if (eventType == SystemEventConst.EVENT_TYPE_SLIDE_DELETE_FINISH) {
        	//when no removable plugin is left
            if (!isHavePlug()) {
                isPlugDelete = false;
                if (mManagesAdapter != null) {
                    mManagesAdapter.setDelete(false);
                }
                if (mToolsAdapter != null) {
                    mToolsAdapter.setDelete(false);
                }
                if (mSpaceAdapter != null) {
                    mSpaceAdapter.setDelete(false);
                }
                if (mTopicsAapter != null) {
                    mTopicsAapter.setDelete(false);
                }
            }
        } else if (eventType == SystemEventConst.EVENT_TYPE_PLUG_MEMORY) {
            // The dial redraw also goes through mHandler, which runs getMemory and then refreshes
            // the badge.
            mHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Finds the plugin whose getKey() equals key in the provider's current list, checks its file
     * MD5 and launches it, recording the first run as onIntentItemClick does, but after the
     * launch. A mismatch hands the bean to handlePluginError and ends the search. Nothing happens
     * while PluginProxyActivity.isInPlugin is set or when no bean matches.
     */
    private void launchPluginByKey(String key) {
        if (!PluginProxyActivity.isInPlugin) {
            // skip when already running inside a plugin
            List<PlugBean> pbList = PluginProvider.getPlugList(mActivity);
            if (pbList != null && pbList.size() > 0) {
                for (int i = 0; i < pbList.size(); i++) {
                    PlugBean pb = pbList.get(i);
                    if (pb.getKey().equals(key)) {
                        String pluginApkPath = PlugBean.getPlugStartPath(SystemConst.PLUGIN_FILE,
                                pb.identifier, pb.versionCode, pb.type);
                        // if the md5 check the error will delete the
                        // file,so need re-download
                        String fileMD5 = MD5Util.getFileMD5(pluginApkPath);

                        if (fileMD5 != null && fileMD5.toUpperCase().equals(pb.md5.toUpperCase())) {
                            launchPlugin(pb.identifier, pb.versionCode, pb.type);
                            boolean isRun = PreferenceUtil.getBoolean(mActivity,
                                    PreferenceUtil.KEY_PLUG_FIRST_RUN + pb.identifier, false);
                            if (!isRun) {
                                // save it one time
                                PreferenceUtil.putBoolean(mActivity,
                                        PreferenceUtil.KEY_PLUG_FIRST_RUN + pb.identifier, true);
                                // refresh the list
                                mHandler.sendEmptyMessage(1);
                            }
                        } else {
                            PluginProvider.handlePluginError(mActivity, pb);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the plugin file path from identifier, version and type, and passes it with the plugId
     * and plugVersion extras to PluginProxyActivity.launchPlugin; nothing is started while
     * isInPlugin is set.
     */
    private void launchPlugin(String identifier, int versionCode, int type) {
        if (!PluginProxyActivity.isInPlugin) {
            // 若在已在插件中运行,则忽略
            String pluginApkPath = PlugBean.getPlugStartPath(SystemConst.PLUGIN_FILE, identifier,
                    versionCode, type);

            Intent intent = new Intent();
            intent.putExtra("plugId", identifier);
            intent.putExtra("plugVersion", versionCode);
            PluginProxyActivity.launchPlugin(mActivity, pluginApkPath, null, intent, true,
                    2);
        }
    }

    /**
     * UPdate the pluginlist.
     */

    public void updatePlugList() {
        // Refills the topic list in place, so the list object stored at key 5 stays the same, then
        // merges plugin beans into sections 2, 3 and 4.
        List<PlugBean> topicList = PluginProvider.getTopicList(mActivity);
        List<PlugBean> topicList1 = mMapPlug.get(5);
        if (topicList1 != null) {
            topicList1.clear();
            topicList1.addAll(topicList);
        }

        List<PlugBean> pbList = PluginProvider.getPlugList(mActivity);
        if (pbList != null && pbList.size() > 0) {
            for (int i = 0; i < pbList.size(); i++) {
                PlugBean pb = pbList.get(i);
                // A bean is shown when it is marked side-visible and its installFlag is not 2, or
                // whenever its installFlag is 1 or 3; e.g. sideVisible 0 with installFlag 1 is
                // shown, but sideVisible 1 with installFlag 2 is not.
                if ((pb.sideVisible == 1 && pb.installFlag != 2) || pb.installFlag == 1
                        || pb.installFlag == 3) {
                    int cId = pb.classifyId;
                    // plugType 1 marks the bean as a plugin; this sends it down the plugin path in
                    // onIntentItemClick and lets isHavePlug count it when its type is not 5.
                    pb.plugType = 1;
                    switch (cId) {
                        case 2: // space
                            addPlugBean(pb);
                            break;
                        case 3: // Manage
                            addPlugBean(pb);
                            break;
                        case 4: // tools
                            // Type 5 beans are kept out of the tools section.
                            if (pb.type != 5) {
                                addPlugBean(pb);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // The grids are notified only when the provider returned plugins; with a null or empty
            // list this method ends without calling updateAdapter.
            updateAdapter();
        }
    }

    /**
     * Update Adapter.
     */
    public void updateAdapter() {
        // Calls notifyDataSetChanged on the space, manage, tools and topics adapters, skipping any
        // that do not exist yet; the others adapter is not notified.
        LogUtil.d("SlideMenuManager", "SlidMenuManager SystemEvent.EVENT_TYPE_PLUG_DOWNLOAD updateAdapter");
            if (mSpaceAdapter != null) {
                mSpaceAdapter.notifyDataSetChanged();
            }
            if (mManagesAdapter != null) {
                mManagesAdapter.notifyDataSetChanged();
            }
            if (mToolsAdapter != null) {
                mToolsAdapter.notifyDataSetChanged();
            }
            if (mTopicsAapter != null) {
                mTopicsAapter.notifyDataSetChanged();
            }
    }

    /**
     * Replaces by identifier: the first entry with the same identifier is removed and the new bean
     * is appended, so an updated plugin moves to the end of its section. Entries with a null
     * identifier are never matched, and a classifyId with no list in mMapPlug, such as 1, is
     * ignored.
     */
    public void addPlugBean(PlugBean pb) {
        List<PlugBean> pbList = mMapPlug.get(pb.classifyId);
        if (pbList != null) {
            Iterator<PlugBean> iterator = pbList.iterator();
            while (iterator.hasNext()) {
                PlugBean pbean = iterator.next();
                if (pbean.identifier != null && pbean.identifier.equals(pb.identifier)) {
                    iterator.remove();
                    break;
                }

            }
            pbList.add(pb);
        }
    }

    /**
     * Runs the two needle phases after a clean. Message 0 hides the spinner, reads the new unused
     * fraction into memoryPercent and newToDegree, and sweeps from fromDegree to toDegree, which
     * the tap set to the old angle and BEGINPOINT; the end of that sweep sends message 1. Message
     * 1 sweeps from BEGINPOINT up to the new angle, then shows the new free memory, shows a toast
     * with the result and marks the clean as ended.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (clearAnim != null) {
                        clearLoadView.setVisibility(View.GONE);
                    }

                    memoryPercent = MemoryBusiness.getUnusedMemoryPercent(mActivity);
                    // e.g. a new fraction of 0.6 gives a target of 156 degrees for the second
                    // sweep.
                    newToDegree = memoryPercent * ENDPOINT;
                    newFromDegree = BEGINPOINT;
                    RotateAnimation animation = new RotateAnimation(fromDegree, toDegree,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(1000);
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            handler.sendEmptyMessage(1);
                        }
                    });
                    pointerView.startAnimation(animation);

                    break;
                case 1:
                    RotateAnimation animationback = new RotateAnimation(newFromDegree,
                            newToDegree, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animationback.setDuration(1000);
                    animationback.setFillAfter(true);
                    animationback.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {

                            availMemory = MemoryBusiness.getAvailMemory(mActivity);

                            getTextColor(memoryPercent);
                            tvMemory.setText(String
                                    .valueOf((int) (availMemory / (1024 * 1024))));

                            // Starts the cooldown that speedUpClickListener checks.
                            clearedTime = System.currentTimeMillis();

                            // e.g. a clearedPercent of 0.153 truncates to 15, and the toast gets
                            // "15%" and clearMemoryCount; anything under 0.01 truncates to 0 and
                            // shows the already-cleaned message instead.
                            if (((int) (clearedPercent * 100)) > 0) {
                                Toast.makeText(
                                        mActivity,
                                        mActivity.getString(R.string.clear_speedup_text_clear,
                                                String.valueOf((int) (clearedPercent * 100))
                                                        + "%", clearMemoryCount),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, R.string.clear_speedup_text_cleared_end,
                                        Toast.LENGTH_SHORT).show();
                            }
                            // STATE_CLEAR_END lets the next tap start another clean, since the
                            // click listener starts one only in STATE_CLEAR_END or
                            // STATE_CLEAR_NULL.
                            MemoryBusiness.mStatus = MemoryBusiness.STATE_CLEAR_END;
                        }
                    });
                    pointerView.startAnimation(animationback);
                    break;
                default:
                    break;
            }

        }
    };

    private View.OnClickListener speedUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dial layout and the clean button start a clean; the startup-manage button and
            // its icon open CleanScanActivity with type 101.
            switch (v.getId()) {
                case R.id.clear_rootview_id:
                case R.id.clear_button_id:
                    NdWrapAnalytics.onEvent(mActivity, 182130);
                    long now = System.currentTimeMillis();
                    // A tap within 10 * SystemConst.SECOND of clearedTime only shows a hint; e.g.
                    // if SECOND is 1000, a tap 4000 ms after the last clean ends here.
                    if ((now - clearedTime) <= 10L * SystemConst.SECOND) {
                        Toast.makeText(mActivity, R.string.clear_speedup_text_clear_hint,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // A clean starts only when no clean is running, so taps made during a clean
                    // start nothing.
                    if (MemoryBusiness.getCurState() == MemoryBusiness.STATE_CLEAR_END
                            || MemoryBusiness.getCurState() == MemoryBusiness.STATE_CLEAR_NULL) {
                        // Handler message 0 will sweep from the current needle angle down to zero;
                        // e.g. a fraction of 0.5 gives a start of 130 degrees.
                        fromDegree = memoryPercent * ENDPOINT;
                        toDegree = BEGINPOINT;
                        if (clearAnim != null) {

                            clearLoadView.setVisibility(View.VISIBLE);
                            clearLoadView.startAnimation(clearAnim);
                        }
                        final long clearBegin = System.currentTimeMillis();
                        MemoryBusiness.clearMemory(mActivity);
                        MemoryBusiness.setOnClearEndListener(new MemoryBusiness.OnMemoryListener() {
                            @Override
                            public void onClearEnd(int count, float percent) {
                                final long clearEnd = System.currentTimeMillis();
                                long clearTime = clearEnd - clearBegin;
                                LogUtil.i("SlideMenuManager", clearTime + "");
                                // (Make sure the animation duration is greater than 2 seconds)
                                if (clearTime > 2 * SystemConst.SECOND) {
                                    handler.postAtTime(new Runnable() {
                                        public void run() {
                                            clearLoadView.clearAnimation();
                                        }
                                    }, 0);
                                } else {
                                    // A clean shorter than 2 * SECOND stops the spinner after the
                                    // remaining time; e.g. with SECOND at 1000, a clean of 800 ms
                                    // waits 1200 ms more. The longer case above posts the stop to
                                    // run at once.
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            clearLoadView.clearAnimation();
                                        }
                                    }, 2 * SystemConst.SECOND - clearTime);
                                }

                                // The results are stored before message 0 is sent, because handler
                                // message 1 reads them for the toast.
                                clearMemoryCount = count;
                                clearedPercent = percent;

                                // Sending message 0 runs the needle work on the thread that
                                // created handler.
                                Message msg = new Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }
                        });
                    }
                    break;
                case R.id.clear_startmanage_id:
                case R.id.clear_startmanage_icon_id:
                    NdWrapAnalytics.onEvent(mActivity, 182132);
                    Intent intent = new Intent(mActivity, CleanScanActivity.class);
                    intent.putExtra("type", 101);
                    mActivity.startActivity(intent);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that built this manager, and event callbacks use it to reach the views. Message 0
     * reloads the plugin lists, 1 refreshes the grids, 3 redraws the memory dial, and every
     * message then refreshes the update badge.
     */
    Handler mHandler = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                	updatePlugList();
                    break;
                case 1:
                	updateAdapter();
                	break;
                case 3:
                	getMemory();
                	break;
                default:
                    break;
            }
          //refresh the plugin banner,update define style
            showNewPlug();
        }
    };

    /**
     * Reports whether any section holds a removable plugin, meaning a bean with plugType 1 whose
     * type is not 5. The inner break ends the scan of a section and the outer check ends the map
     * scan at the first match; an empty map or only built-in entries give false.
     */
    public boolean isHavePlug() {
        boolean ishave = false;
        Iterator<Map.Entry<Integer, List<PlugBean>>> mapIterator = mMapPlug.entrySet().iterator();
        while (mapIterator.hasNext()) {
            List<PlugBean> pList = mapIterator.next().getValue();
            Iterator<PlugBean> ir = pList.iterator();
            while (ir.hasNext()) {
                PlugBean pb = ir.next();
                if (pb.plugType == 1
                        && pb.type != 5) {
                    ishave = true;
                    break;
                }
            }
            if (ishave) {
                break;
            }
        }
        return ishave;
    }
}
