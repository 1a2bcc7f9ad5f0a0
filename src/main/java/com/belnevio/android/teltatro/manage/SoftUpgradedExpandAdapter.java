/*
 * Binds a list of app upgrade entries (MyAppBean) to a ListView row by row, where a tapped row
 * expands to show its update notes and buttons for ignore, ignore forever, detail, comment and
 * uninstall. getView converts each entry to an AppBean so AppStateBusiness and the download
 * helpers can read and drive the download button's state. Which row is expanded is kept in
 * currentPkg, so recycled views are redrawn from that package name rather than from their own
 * state. The ignore actions store a TNoupdate record, remove the entry from the shared list and
 * message the owner's handler. Upgrade and app-change system events are throttled and posted to
 * mHandler, which refreshes the list. setListView must run before any row is bound, because
 * getView and the click listeners read mListView.getId().
 */
package com.belnevio.android.teltatro.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.autodownload.AutoDownloadManager;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.bean.MyAppBean;
import com.belnevio.android.teltatro.bean.TNoupdate;
import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.detail.CommentCreateActivity;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.provider.SoftNoupdateProvider;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshListView;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.task.AppTask;

import java.util.List;
import java.util.Map;

/**
 * 应用更新列表的适配类
 */
public class SoftUpgradedExpandAdapter extends BaseAdapter implements SystemEvent.EventListener {
    /** 应用更新列表填充数据的数据列表 */
    protected List<MyAppBean> mAppList;
    private LayoutInflater mInflater;
    private Context mContext;
    private ListView mListView;
    /**
     * Package name of the expanded row; the empty string means no row is expanded, and getView
     * compares each row's package against it.
     */
    private String currentPkg = "";
    // 当前展开View的坐标位置
    private int mLastPosition;
    /**
     * Row view last passed to showOrHide, kept so that a tap on another row can collapse this one.
     */
    private View mLastView;
    private int mLastVisibility;
    private PackageManager mPackageManager = null;
    /**
     * Map shared with the caller, keyed by package name, that gains a TNoupdate entry each time an
     * app is ignored; it may be null, and then it is skipped.
     */
    private Map<String, TNoupdate> mIgnoreMap;
    /**
     * Time in milliseconds of the last system event that onEvent accepted; onEvent throttles both
     * event types against this one value.
     */
    private long mEventTime = 0;

    /**
     * The handler may be given by the owner and receives what=1 messages after ignore clicks and
     * after each refresh in mHandler. The adapter listens for upgrade and app-change events from
     * the moment it is built.
     */
    public SoftUpgradedExpandAdapter(Activity context, Handler handler, List<MyAppBean> appList,
            Map<String, TNoupdate> ignoreMap) {
        mContext = context;
        this.handler = handler;
        mAppList = appList;
        mIgnoreMap = ignoreMap;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPackageManager = mContext.getPackageManager();
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it appear after
     * the next notifyDataSetChanged.
     */
    public List<MyAppBean> getmAppList() {
        return mAppList;
    }

    /**
     * 返回列表数据个数
     *
     */
    public int getCount() {
        return mAppList.size();
    }

    /**
     * 返回指定位置的数据
     *
     */
    public Object getItem(int position) {
        return mAppList.get(position);
    }

    /**
     * 返回指定索引的数据id
     *
     */
    public long getItemId(int position) {
        // Every row reports id 0, so no row can be told apart by its id.
        return 0;
    }

    /**
     * Builds the key used to look up download tasks from the package name, the new version code
     * and the numeric resource id. For example resId "12345" gives 12345, while "abc" or null
     * makes Integer.valueOf throw, which leaves 0.
     */
    private AppTaskInfo getTaskInfo(MyAppBean appBean) {
        AppTaskInfo appTaskInfo = new AppTaskInfo();
        appTaskInfo.setPackageName(appBean.packageName);
        appTaskInfo.setVersionCode(appBean.newVersionCode);
        int resId = 0;
        try {
            resId = Integer.valueOf(appBean.resId);
        } catch (Exception e) {
            // 非数字的资源id按0处理
        }
        appTaskInfo.setResId(resId);
        return appTaskInfo;
    }

    /**
     * 实现父类 getView(int, View, ViewGroup)方法，修改绑定的数据
     *
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // When the list holds fewer entries than position, no row is built and null is returned.
        if (position > mAppList.size() - 1) {
            return null;
        }
        UpgradedViewHolder holder;
        // A recycled view is reused only if its tag is this adapter's holder; otherwise a fresh
        // row is inflated and its child views are looked up once and cached in the tag.
        if ((convertView != null) && (convertView.getTag() instanceof UpgradedViewHolder)) {
            holder = (UpgradedViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(2130903360, null);
            holder = new UpgradedViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.app_name);
            holder.size = (TextView) convertView.findViewById(R.id.app_size);
            holder.textAuto = (TextView) convertView.findViewById(R.id.app_auto_update);
            holder.image = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.oldVersion = (TextView) convertView.findViewById(R.id.app_version_old);
            holder.version = (TextView) convertView.findViewById(R.id.app_version);
            holder.update_time = (TextView) convertView.findViewById(R.id.app_time);
            holder.app_btn = (ProgressButton) convertView.findViewById(R.id.app_btn);
            holder.more = (ImageView) convertView.findViewById(R.id.app_item_more);
            holder.ignore = (Button) convertView.findViewById(R.id.app_ignore);
            holder.foreverignore = (Button) convertView.findViewById(R.id.app_foreverignore);
            holder.update_detail = (TextView) convertView.findViewById(R.id.app_detail);
            holder.update_null = (TextView) convertView.findViewById(R.id.app_detail_null);
            holder.updateLayout = convertView.findViewById(R.id.app_update_layout);
            holder.detail = (Button) convertView.findViewById(R.id.detail);
            holder.comment = (Button) convertView.findViewById(R.id.comment);
            holder.uninstall = (Button) convertView.findViewById(R.id.uninstall);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.app_upgrade_layout);
            convertView.setTag(holder);
        }
        // The row's buttons are made non-focusable so that taps on the row itself still reach the
        // ListView's item click listener, which expands the row.
        holder.app_btn.setFocusable(false);
        holder.ignore.setFocusable(false);
        holder.ignore.setFocusable(false);
        final ProgressButton progressBtn = (ProgressButton) holder.app_btn;
        // Clears progress left on the button by the entry that last used this recycled view.
        progressBtn.resetButton();
        setBtnText(holder);
        // 根据position获取绑定的数据
        final MyAppBean app = mAppList.get(position);
        // The AppBean carries the new version name and code, so download-state queries refer to
        // the upgrade target rather than the installed version.
        final AppBean appBean = changeAppBean(app);
        // As in getTaskInfo, an unparsable resId is mapped to 0.
        int tagResId = 0;
        try {
            tagResId = Integer.valueOf(appBean.resId);
        } catch (NumberFormatException e) {
            // 非数字的资源id按0处理
        }
        // The download button is tagged with the numeric resource id as an Integer, using the same
        // 0 fallback.
        progressBtn.setTag(Integer.valueOf(tagResId));
        holder.oldVersion.setText(getOldVersion(app));
        holder.version.setText(getDesStr(app));
        holder.update_time.setText(app.updateTime);
        // A non-blank update note is shown as a single line; otherwise the note view is hidden and
        // the placeholder view is shown.
        if (app.updateDetail != null && !app.updateDetail.trim().equals("")) {
            holder.update_detail.setVisibility(View.VISIBLE);
            holder.update_detail.setSingleLine(true);
            holder.update_null.setVisibility(View.GONE);
            // 更新说明按HTML解析显示
            holder.update_detail.setText(Html.fromHtml(app.updateDetail));
        } else {
            holder.update_detail.setSingleLine(true);
            holder.update_detail.setVisibility(View.GONE);
            holder.update_null.setVisibility(View.VISIBLE);
        }
        // Expansion is decided from currentPkg on every bind, because recycled views do not keep
        // it. Only the expanded row shows the full multi-line note and has its ignore button
        // enabled or disabled by download state.
        if (currentPkg.equals(app.packageName)) {
            holder.updateLayout.setVisibility(View.VISIBLE);
            // 按下状态
            holder.more.setBackgroundResource(2130838503);
            holder.update_detail.setEllipsize(null);
            holder.update_detail.setSingleLine(false);
            int state = AppStateBusiness.getBtnState(mContext, appBean);
            setIgnoreState(holder.ignore, state);
        } else {
            holder.updateLayout.setVisibility(View.GONE);
            // 未按下状态
            holder.more.setBackgroundResource(2130838493);
            holder.update_detail.setSingleLine(true);
        }
        // 设置更新按钮显示
        final Button ignoreBtn = holder.ignore;
        // AppStateBusiness replaces the placeholder label from setBtnText with the text for the
        // current download state.
        AppStateBusiness.setBtnText(mContext, appBean, progressBtn);
        // A click runs the action for the current state, refreshes the progress display, then
        // checks the state again because a download or install may now have started and the ignore
        // button must follow.
        progressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event chosen depends on which list hosts the adapter, identified
                // by its view id.
                if (mListView.getId() == R.id.upgrade_content) {
                    NdWrapAnalytics.onEvent(mContext, 170039);
                } else {
                    NdWrapAnalytics.onEvent(mContext, 170046);
                }
                AppStateBusiness.excuteFunction(mContext, appBean, progressBtn);
                UiHelper.updateProgress(progressBtn, appBean);
                int state = AppStateBusiness.getBtnState(mContext, appBean);
                setIgnoreState(ignoreBtn, state);
            }
        });
        // Icons are loaded off the UI thread the first time an entry is bound; updateAppBean
        // stores the icon on the entry and refreshes, so a later bind takes the else branch.
        if (app.icon == null) {
            // 加载软件图标资源
            updateAppBean(app);
        } else {
            holder.image.setImageDrawable(app.icon);
        }
        // Starts from the entry's own size text; the branches below may replace it with a styled
        // size from the installed-app data.
        holder.size.setText(app.size);
        // 获取安装在手机上的所有软件信息
        if (InstalledAppUpdate.getMap().containsKey(app.packageName)) {
            // 返回某个软件的信息
            InstalledAppBean instBean = InstalledAppUpdate.getMap().get(app.packageName);
            // An auto-download task for the new version whose done file exists means the update is
            // already downloaded. In that case the auto label is shown and the incremental size,
            // or the full size when the incremental one is empty or "0", is struck through and
            // coloured green.
            AppTaskInfo appTaskInfo = AutoDownloadManager.getInstance().getAutoDownloadTaskInfoFromMem(appBean.identifier, appBean.versionCode);
            if ((appTaskInfo != null) && appTaskInfo.existDoneFile()) {
                holder.textAuto.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(instBean.incSize) && !instBean.incSize.equals("0")) {
                    String sourceString = instBean.incSize;
                    SpannableStringBuilder spanString = new SpannableStringBuilder(sourceString);
                    spanString.setSpan(new StrikethroughSpan(), 0, instBean.incSize.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spanString.setSpan(new ForegroundColorSpan(0xFF008000), 0, instBean.incSize
                            .length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.size.setText(spanString);
                } else {
                    String sourceString = instBean.size;
                    SpannableStringBuilder spanString = new SpannableStringBuilder(sourceString);
                    spanString.setSpan(new StrikethroughSpan(), 0, instBean.size.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spanString.setSpan(new ForegroundColorSpan(0xFF008000), 0, instBean.size
                            .length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.size.setText(spanString);
                }
            } else {
                // Not yet downloaded: when an incremental size exists, both sizes are shown as
                // "size  incSize". For example "10M" and "3M" give "10M  3M": characters 0–3
                // ("10M") are struck through and characters 4–7 (the second space and "3M") are
                // green. With no incremental size, the entry's own size stays.
                holder.textAuto.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(instBean.incSize) && !instBean.incSize.equals("0")) {
                    String sourceString = new StringBuilder().append(instBean.size)
                            .append("  ").append(instBean.incSize).toString();
                    SpannableStringBuilder spanString = new SpannableStringBuilder(sourceString);
                    spanString.setSpan(new StrikethroughSpan(), 0, instBean.size.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spanString.setSpan(new ForegroundColorSpan(0xFF008000),
                            instBean.size.length() + 1, sourceString.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.size.setText(spanString);
                }
            }
        }
        holder.name.setText(app.label);
        // 设置忽略按钮事件
        if (mListView.getId() == R.id.upgrade_content) {
            holder.ignore.setVisibility(View.INVISIBLE);
            holder.foreverignore.setVisibility(View.INVISIBLE);
            holder.ignore.setOnClickListener(null);
            holder.foreverignore.setOnClickListener(null);
        } else {
            holder.ignore.setVisibility(View.VISIBLE);
            holder.foreverignore.setVisibility(View.VISIBLE);
            holder.ignore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NdWrapAnalytics.onEvent(mContext, 170041);
                    // After the ignore record is written, the owner's handler gets what=1 so it
                    // can update its own display.
                    ingnoreUpgrade(app);
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            });
            holder.foreverignore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NdWrapAnalytics.onEvent(mContext, 170042);
                    ingnoreForeverUpgrade(app);
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            });
        }
        // 设置详情按钮事件
        holder.detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListView.getId() == R.id.upgrade_content) {
                    NdWrapAnalytics.onEvent(mContext, 170044);
                } else {
                    NdWrapAnalytics.onEvent(mContext, 170049);
                }
                gotoDetail(app.packageName);

            }
        });
        // 判断软件是否正在卸载并设置卸载按钮状态
        if (PackageUtil.getUnInstallSilenceList().containsKey(app.packageName)) {
            setUninstallView(holder.uninstall, true);
        } else {
            setUninstallView(holder.uninstall, false);
        }
        final Button uninstallBtn = holder.uninstall;
        holder.uninstall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListView.getId() == R.id.upgrade_content) {
                    NdWrapAnalytics.onEvent(mContext, 170043);
                } else {
                    NdWrapAnalytics.onEvent(mContext, 170048);
                }
                // The callbacks restore the button when the uninstall finishes, fails or is
                // cancelled; only a finished uninstall also deletes the package's ignore record.
                PackageUtil.uninstallEx(mContext, app.packageName, app.label, new PackageUtil.CallBack() {

                    @Override
                    public void OnStartUninstall(String pkgName) {
                        setUninstallView(uninstallBtn, true);
                    }

                    @Override
                    public void OnFinishUninstall(String pkgName) {
                        setUninstallView(uninstallBtn, false);
                        SoftNoupdateProvider.getInstancee(mContext).delete(pkgName);
                    }

                    @Override
                    public void OnFailUninstall(String pkgName) {
                        setUninstallView(uninstallBtn, false);
                    }

                    @Override
                    public void OnCancelUninstall(String pkgName) {
                        setUninstallView(uninstallBtn, false);
                    }
                });

            }
        });

        holder.comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListView.getId() == R.id.upgrade_content) {
                    NdWrapAnalytics.onEvent(mContext, 190041);
                } else {
                    NdWrapAnalytics.onEvent(mContext, 190042);
                }
                // Writing a comment requires a signed-in account; checkIsLogin either opens the
                // comment screen at once or asks for a login first.
                checkIsLogin(app);
            }
        });
        // 设置按钮状态
        if (PackageUtil.isInstalling(appBean.identifier, appBean.versionCode)) {
            AppStateBusiness.setText(appBean, progressBtn, 11);
        }
        UiHelper.updateAppProgress(progressBtn);

        return convertView;
    }

    /**
     * Both message codes sent by onEvent lead to the same work: the owner's handler, if any, gets
     * what=1, and the list is redrawn.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            int what = msg.what;
            if (handler != null) {
                Message m = new Message();
                m.what = 1;
                handler.sendMessage(m);
            }
            notifyDataSetChanged();
        };
    };

    /**
     * Toggles the row at position. A different row that is still expanded is collapsed first with
     * an animation, then the tapped row flips, and currentPkg is updated so the redraw in
     * notifyDataSetChanged keeps the result. Negative positions, such as taps on header rows, are
     * ignored.
     */
    private void showOrHide(final int position, View view) {
        if (position < 0) {
            return;
        }

        // The previous row is collapsed only if its update layout is still visible; its view may
        // since have been recycled, in which case the redraw from currentPkg decides what it
        // shows.
        if ((mLastView != null) && (mLastPosition != position)) {
            UpgradedViewHolder tempViewHolder = (UpgradedViewHolder) mLastView.getTag();
            int visibility = tempViewHolder.updateLayout.getVisibility();
            switch (visibility) {
                case View.VISIBLE:
                    tempViewHolder.updateLayout.startAnimation(AnimationUtils.loadAnimation(
                            mContext, 2130968592));
                    tempViewHolder.updateLayout.setVisibility(View.GONE);
                    tempViewHolder.more.setBackgroundResource(2130838493);
                    tempViewHolder.update_detail.setEllipsize(TextUtils.TruncateAt.END);
                    tempViewHolder.update_detail.setSingleLine(true);
                    mLastVisibility = View.GONE;
                    break;
            }

        }
        // Remembers this row so that the next tap on a different row can collapse it.
        mLastPosition = position;
        mLastView = view;

        final MyAppBean app = mAppList.get(position);

        UpgradedViewHolder holder = (UpgradedViewHolder) view.getTag();
        int visibility = holder.updateLayout.getVisibility();
        switch (visibility) {
            case View.VISIBLE:
                holder.updateLayout.startAnimation(AnimationUtils.loadAnimation(mContext,
                        2130968592));
                holder.updateLayout.setVisibility(View.GONE);
                holder.more.setBackgroundResource(2130838493);
                holder.update_detail.setEllipsize(TextUtils.TruncateAt.END);
                holder.update_detail.setSingleLine(true);
                mLastVisibility = View.GONE;
                // Collapsing clears currentPkg, so no row is drawn expanded after the redraw.
                currentPkg = "";
                break;
            case View.GONE:
                holder.updateLayout.setVisibility(View.VISIBLE);
                holder.more.setBackgroundResource(2130838503);
                holder.update_detail.setEllipsize(null);
                holder.update_detail.setSingleLine(false);
                mLastVisibility = View.VISIBLE;
                // Expanding records the package, so getView draws only this entry expanded, even
                // after its view is recycled.
                currentPkg = app.packageName;
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Attaches this adapter to the list and wires the item taps. A pull-to-refresh list also
     * starts requestData when its state becomes 1, and it leaves the loading state when
     * InstalledAppUpdate reports that its request has ended.
     */
    public void setListView(ListView list) {
        mListView = list;
        if (mListView instanceof PullToRefreshListView) {
            ((PullToRefreshListView) mListView).setAdapter(this);
            ((PullToRefreshListView) mListView).setListener(new PullToRefreshListView.P2RListViewStateListener() {
                @Override
                public void onStateChanged(int state) {
                    // 1 为刷新中状态
                    if (state == 1) {
                        requestData();
                    }
                    // The end listener is registered on each state change, whatever the state.
                    InstalledAppUpdate.setOnRequestEndListener(
                            new InstalledAppUpdate.OnRequesEndListener() {

                                @Override
                                public void onRequestEnd() {
                                    if (list != null) {
                                        ((PullToRefreshListView) mListView).onLoadingComplete();
                                    }
                                }
                            });
                }
            });
        } else {
            mListView.setAdapter(this);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListView.getId() == R.id.upgrade_content) {
                    NdWrapAnalytics.onEvent(mContext, 170040);
                } else {
                    NdWrapAnalytics.onEvent(mContext, 170047);
                }
                // The tapped list position minus 2 is used as the index into mAppList. For
                // example, a tap at position 2 opens entry 0, and positions 0 and 1 become
                // negative, which showOrHide ignores.
                showOrHide(position - 2, view);
            }
        });
    }

    /**
     * Asks InstalledAppUpdate to check for updates again; the results arrive later through the
     * events this adapter listens for.
     */
    public void requestData() {
        InstalledAppUpdate.update(mContext, false);
    }

    /**
     * 设置卸载按钮状态
     *
     */
    private void setUninstallView(Button view, boolean isStart) {
        if (isStart) {
            view.setText(2131297145);
        } else {
            view.setText(2131297143);
        }
        view.setClickable(!isStart);
        view.setEnabled(!isStart ? true : false);
    }

    /**
     * Loads the icon from the entry's applicationInfo on a background thread and stores it on the
     * entry. onPostExecute runs on the UI thread and redraws the list, so getView then uses the
     * cached icon.
     */
    private void updateAppBean(final MyAppBean app) {
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                app.icon = app.applicationInfo.loadIcon(mPackageManager);
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                notifyDataSetChanged();
            }

        }.execute();
    }

    /**
     * When the installed and new version names match, the version code is added to tell them
     * apart. For example, "1.2" with code 5 becomes "1.2(5)", cut to 12 characters by limitStr and
     * then placed into the string resource; otherwise only the name is used.
     */
    private String getOldVersion(MyAppBean app) {
        String version = null;
        if ((app.version != null) && app.version.equals(app.newVersion)) {
            version = mContext.getString(2131296903, StringUtil
                    .limitStr(app.version.toString() + "(" + app.versionCode + ")", 12));
        } else {
            version = mContext.getString(2131296903,
                    StringUtil.limitStr(app.version, 12));
        }
        return version;
    }

    /**
     * Follows the same rule for the new version: equal names give for example "1.2(7)" from
     * newVersionCode 7; otherwise only newVersion is returned.
     */
    private String getDesStr(MyAppBean app) {
        String version = null;
        if ((app.version != null) && app.version.equals(app.newVersion)) {
            version = app.newVersion + "(" + app.newVersionCode + ")";
        } else {
            version = app.newVersion;
        }
        return version;
    }

    /**
     * Placeholder label, replaced within the same getView call by AppStateBusiness.setBtnText.
     */
    private void setBtnText(UpgradedViewHolder holder) {
        holder.app_btn.setText(2131297961);
    }

    /**
     * 忽略升级 删除升级表相对应的Item，并将此Id和versionName加到忽略升级列表中
     *
     */
    private void ingnoreUpgrade(final MyAppBean appInfo) {
        currentPkg = "";
        SoftNoupdateProvider provider = SoftNoupdateProvider.getInstancee(mContext);
        TNoupdate t = new TNoupdate();
        t.setPackageName(appInfo.packageName);
        t.setVersionName(appInfo.newVersion);
        t.setVersionCode(appInfo.versionCode);
        t.setIgnoreVersionCode(appInfo.newVersionCode);
        t.setIsForever(0);
        if (provider.insert(t) > 0) {
            AppTask tTask = TaskHelper.getAppTask(getTaskInfo(appInfo));
            if (tTask != null) {
                TaskHelper.delete(tTask.getInfo(), false);
            }
            AutoDownloadManager.getInstance().deleteAutoDownloadInfo(appInfo.packageName);
            AutoDownloadManager.getInstance().deleteAutoDownloadTaskInfo(getTaskInfo(appInfo));
            InstalledAppUpdate.ignoreApp(mContext, appInfo.packageName);
            mAppList.remove(appInfo);
            if (mIgnoreMap != null) {
                mIgnoreMap.put(appInfo.packageName, t);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Same flow as ingnoreUpgrade but with isForever 1. The task is deleted through the
     * single-argument TaskHelper.delete, and the AutoDownloadManager records are not touched.
     */
    private void ingnoreForeverUpgrade(MyAppBean appInfo) {
        currentPkg = "";
        SoftNoupdateProvider provider = SoftNoupdateProvider.getInstancee(mContext);
        TNoupdate t = new TNoupdate();
        t.setPackageName(appInfo.packageName);
        t.setVersionName(appInfo.newVersion);
        t.setVersionCode(appInfo.versionCode);
        t.setIgnoreVersionCode(appInfo.newVersionCode);
        t.setIsForever(1);
        if (provider.insert(t) > 0) {
            AppTask tTask = TaskHelper.getAppTask(getTaskInfo(appInfo));
            if (tTask != null) {
                TaskHelper.delete(tTask.getInfo());
            }
            mAppList.remove(appInfo);
            if (mIgnoreMap != null) {
                mIgnoreMap.put(appInfo.packageName, t);
            }
            InstalledAppUpdate.ignoreApp(mContext, appInfo.packageName);
            notifyDataSetChanged();
        }
    }

    /**
     * 根据下载状态设置忽略按钮是否可用
     */
    private void setIgnoreState(Button ignoreBtn, int state) {
        if (ignoreBtn != null) {
            if ((state == 8)
                    || (state == 11)
                    || (state == 12)) {
                ignoreBtn.setEnabled(false);
            } else {
                ignoreBtn.setEnabled(true);
            }
        }
    }

    /**
     * 转换AppBean类
     */
    private AppBean changeAppBean(MyAppBean app) {
        AppBean bean = new AppBean();
        bean.downloadUrl = app.downloadUrl;
        bean.identifier = app.packageName;
        bean.name = app.label;
        bean.versionName = app.newVersion;
        bean.resId = app.resId;
        bean.state = app.state;
        bean.price = app.price;
        bean.versionCode = app.newVersionCode;
        return bean;
    }

    /**
     * 跳转到详情页
     *
     */
    private void gotoDetail(String pkgname) {
        Intent intent = new Intent(mContext, DetailActivity.class);
        intent.putExtra("IDENTIFIER", pkgname);
        mContext.startActivity(intent);
    }

    /**
     * 实现EventListener接口
     */
    @Override
    public void onEvent(int eventType, Intent data) {
        LogUtil.d("NewSoftUpdate", "eventType=" + eventType);
        if (eventType == SystemEventConst.EVENT_TYPE_UPGRADE) {
            long tempTime = System.currentTimeMillis();
            if ((tempTime - mEventTime) > (SystemConst.SECOND * 0.5)) {
                mEventTime = tempTime;
                mHandler.sendEmptyMessageDelayed(0,
                        (int) (SystemConst.SECOND * 0.5));
            }
        } else if (eventType == SystemEventConst.EVENT_TYPE_APP_CHANGE) {
            long tempTime = System.currentTimeMillis();
            if ((tempTime - mEventTime) > (SystemConst.SECOND * 0.5)) {
                mEventTime = tempTime;
                mHandler.sendEmptyMessageDelayed(1,
                        (int) (SystemConst.SECOND * 0.5));
            }
        }
    }

    /**
     * A non-null account counts as signed in.
     */
    private void checkIsLogin(MyAppBean bean) {
        if (SessionBusiness.getInstance().getUserAccount() != null) {
            gotoCommentCreateActivity(bean);
        } else {
            gotoLogin(bean);
        }
    }

    /**
     * The comment screen opens only on a successful login; when login finishes any other way,
     * nothing happens.
     */
    private void gotoLogin(final MyAppBean bean) {
        SessionBusiness.getInstance().login(new SessionBusiness.AbsOnLoginListener() {

            @Override
            public void OnLoginSuccess() {
                gotoCommentCreateActivity(bean);
            }

            @Override
            public void OnLoginFinish() {
            }
        });
    }

    /**
     * Passes the installed version's code and name, not the new ones, together with the resource
     * id, the package name, and the context's simple class name as the "from" source.
     */
    private void gotoCommentCreateActivity(MyAppBean bean) {
        Intent intent = new Intent();
        intent.putExtra("ResouceId", bean.resId);
        intent.putExtra("resourceVersion", bean.versionCode);
        intent.putExtra("resourceVersionName", bean.version);
        intent.putExtra("indentifier", bean.packageName);
        intent.putExtra("from", mContext.getClass().getSimpleName().toString());
        intent.setClass(mContext, CommentCreateActivity.class);
        mContext.startActivity(intent);

    }

    /**
     * The owner's handler, set in the constructor; it receives what=1 after ignore clicks and
     * after each refresh in mHandler.
     */
    private Handler handler;

    /**
     * Caches one row's child views; it is stored as the row's tag by getView and read back from
     * the tag by showOrHide.
     */
    class UpgradedViewHolder {
        TextView oldVersion;
        TextView version;
        TextView name;
        TextView textAuto;
        TextView update_time;
        TextView update_detail;
        TextView update_null;
        TextView size;
        ImageView image;
        ImageView more;
        Button ignore;
        Button foreverignore;
        Button app_btn;
        Button detail;
        Button comment;
        Button uninstall;
        View updateLayout;
        LinearLayout layout;
    }
}
