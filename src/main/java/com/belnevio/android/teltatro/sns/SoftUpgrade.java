/*
 * Builds and drives the "upgradable apps" panel: it loads the apps with available updates into a
 * horizontal grid and offers one button that starts, pauses or cancels the updates of all of them.
 * The constructor inflates the views, registers for system events and either shows a failure view
 * or waits for the update check. Loading runs as a chain through the handler: GET_IGNORE_DATA_WHAT
 * starts a worker thread that rebuilds the ignore map and the app list, then GET_DATA_WHAT updates
 * the views on the handler thread. Download state comes from TaskHelper, looked up through beans
 * built by changeAppBean, and unregisterEvent must be called to drop the listeners added here.
 */
package com.belnevio.android.teltatro.sns;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.autodownload.AutoDownloadDialog;
import com.belnevio.android.teltatro.autodownload.AutoDownloadManager;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.bean.MyAppBean;
import com.belnevio.android.teltatro.bean.TNoupdate;
import com.belnevio.android.teltatro.business.AppFilterBusiness;
import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.download.ResourceUtility;
import com.belnevio.android.teltatro.manage.SoftUpgradedActivity;
import com.belnevio.android.teltatro.provider.SoftNoupdateProvider;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.data.CacheDataUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.util.ui.ScreenUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.task.AppTask;
import com.belnevio.pandaspace.download.task.Task;
import com.belnevio.pandaspace.download.util.FileUtils;
import com.teltatro.sdk.R;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SoftUpgrade implements View.OnClickListener, SystemEvent.EventListener {

    /**
     * Same list instance the adapter was given in initView, so it is changed in place
     * (clear/addAll) and the grid is refreshed with notifyDataSetChanged; it is only changed on
     * the handler thread.
     */
    protected List<MyAppBean> mAppList = new ArrayList<MyAppBean>();

    /**
     * Static and public, so it is shared by every instance and readable from elsewhere;
     * getIgnoreData clears and refills it on each load.
     */
    public static Map<String, TNoupdate> ignoreMap = new HashMap<String, TNoupdate>();

    private View mView;

    private SnsActivity mContext;

    private SoftUpgradeAdapter mSoftUpgradeAdapter;

    private TextView mbtCheckAll, mTvLoadFail, mTvUpgradeNum;

    private Button mUpdateAll, mBtRetry;

    private ImageView mIvLoadFail;

    /**
     * Bytes saved by incremental updates, computed by setAllUpgradedButton as full size minus
     * actual download size of the apps not yet downloaded; read when the user confirms "update
     * all".
     */
    private long mSaveSize = 0;
    
    public GridView mhHorizontalListView;

    private RelativeLayout mRlLoadFail;

    private ProgressBar mProgressBar;

    /**
     * Pixel widths computed once in initView from 60dp and 10dp; calculateGridView uses them to
     * size the grid to the number of items.
     */
    private int columnWidth;

    private int horizontalSpacing;

    public SoftUpgrade(SnsActivity context) {
        super();
        mContext = context;
        // The provider must exist before any message reaches getIgnoreData, which reads and prunes
        // its records.
        provider = SoftNoupdateProvider.getInstancee(mContext);
        // Views have to be inflated before the visibility helpers below run, since they touch the
        // loading and failure views.
        initView();
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_AUTO_APP_DOWNLOADED, this);

        // 如果网络不可用或者自动检查更新失败
        if (!TelephoneUtil.isNetworkAvailable(mContext)
                || InstalledAppUpdate.STATE_REQUEST_FAIL == InstalledAppUpdate.getCurState()) {
            // On failure no fetch is scheduled; the user must press retry, which restarts the
            // update check and waits for the next upgrade event.
            showLoadFail();
        } else {
            showLoading(true);
            // isUpgradeViewShow starts as true, so this call really hides the list, button and
            // counter until data arrives.
            showUpgradeView(false);
            // If the check is still running nothing is scheduled here; the EVENT_TYPE_UPGRADE
            // event in onEvent starts the load once it finishes.
            if (InstalledAppUpdate.STATE_REQUEST_END == InstalledAppUpdate.getCurState()) {
                // 如果自动检查更新已经结束则开始获取数据
                handler.sendEmptyMessageDelayed(GET_IGNORE_DATA_WHAT, 1000);
            }
        }
    }

    /**
     * 显示加载正在加载视图
     */
    private void showLoading(boolean show) {
        // Both the spinner and the failure view are only managed once KEY_FIRST_ENTER_ME is false;
        // on the first entry the activity's own load view is shown instead and removed when
        // GET_DATA_WHAT arrives.
        if (!PreferenceUtil.getBoolean(mContext, "KEY_FIRST_ENTER_ME", true)) {
            if (show && mProgressBar.getVisibility() != View.VISIBLE) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else if (!show && mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示更新列表视图
     */
    private void showUpgradeView(boolean show) {
        // The flag guard makes repeated calls with the same value do nothing, so callers can
        // invoke it freely.
        if (show && !isUpgradeViewShow) {
            isUpgradeViewShow = true;
            mbtCheckAll.setVisibility(View.VISIBLE);
            mUpdateAll.setVisibility(View.VISIBLE);
            mhHorizontalListView.setVisibility(View.VISIBLE);
            mTvUpgradeNum.setVisibility(View.VISIBLE);
        } else if (!show && isUpgradeViewShow) {
            isUpgradeViewShow = false;
            mbtCheckAll.setVisibility(View.GONE);
            mUpdateAll.setVisibility(View.GONE);
            mhHorizontalListView.setVisibility(View.GONE);
            mTvUpgradeNum.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the panel's child views and wires the three clickable ones to this object's
     * onClick, which switches on the view id.
     */
    private void initView() {
        mView = View.inflate(mContext, R.layout.sns_me_softupgrade, null);
        mhHorizontalListView = (GridView) mView.findViewById(R.id.grid_my_upgrade);
        mUpdateAll = (Button) mView.findViewById(R.id.bt_my_upgrade_all);
        mbtCheckAll = (TextView) mView.findViewById(R.id.my_update_check_all);
        mBtRetry = (Button) mView.findViewById(R.id.me_bt_load_retry);
        mTvUpgradeNum = (TextView) mView.findViewById(R.id.tv_my_update_num);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.loading);
        mRlLoadFail = (RelativeLayout) mView.findViewById(R.id.rl_my_load_fail);
        mTvLoadFail = (TextView) mView.findViewById(R.id.tv_my_load_fail);
        mIvLoadFail = (ImageView) mView.findViewById(R.id.iv_my_load_fail);

        mSoftUpgradeAdapter = new SoftUpgradeAdapter(mContext, mAppList);

        mbtCheckAll.setOnClickListener(this);
        mUpdateAll.setOnClickListener(this);
        mBtRetry.setOnClickListener(this);

        columnWidth = ScreenUtil.dip2px(60);
        horizontalSpacing = ScreenUtil.dip2px(10);
        mhHorizontalListView.setAdapter(mSoftUpgradeAdapter);
    }

    public View getView() {
        return mView;
    }

    private SoftNoupdateProvider provider;

    /**
     * Runs on a worker thread started by the GET_IGNORE_DATA_WHAT message. It rebuilds the ignore
     * map from stored records, then builds the upgrade list and finally posts GET_DATA_WHAT so the
     * views update on the handler thread.
     */
    public void getIgnoreData() {
        ignoreMap.clear();

        List<TNoupdate> list = provider.findAllRecord();
        if (null != list)
        {
            for (TNoupdate appItemBean : list)
            {
                // Records for packages missing from the update map are deleted from storage and
                // skipped; when the map is empty nothing is pruned, so an empty result never wipes
                // the stored ignore list.
                if (!InstalledAppUpdate.getMap().isEmpty() && !InstalledAppUpdate.getMap().containsKey(appItemBean.getPackageName()))
                {
                    provider.delete(appItemBean.getPackageName());
                    continue;
                }
                ignoreMap.put(appItemBean.getPackageName(), appItemBean);
            }
        }

        // getUpgradedData posts its list swap to the handler before GET_DATA_WHAT is sent below,
        // so the handler applies the new list before it reads mAppList.
        getUpgradedData();

        handler.sendEmptyMessage(GET_DATA_WHAT);
    }

    /**
     * Turns each entry of the update map whose ignore flag is false into a MyAppBean, combining
     * the offered version with the installed version read from the package manager. Apps the
     * package manager no longer reports as installed are dropped.
     */
    private void getUpgradedData() {
        MyAppBean upgradeBean;
        final List<MyAppBean> list = new ArrayList<MyAppBean>();
        Iterator<Map.Entry<String, InstalledAppBean>> iter = InstalledAppUpdate.getMap().entrySet()
                .iterator();
        while (iter.hasNext()) {
            Map.Entry<String, InstalledAppBean> map_entry = iter.next();
            InstalledAppBean value_bean = map_entry.getValue();
            if (!value_bean.ignore) {
                upgradeBean = new MyAppBean();
                upgradeBean.downloadUrl = value_bean.downloadUrl;
                upgradeBean.newVersion = value_bean.versionName;
                upgradeBean.newVersionCode = value_bean.versionCode;
                upgradeBean.label = value_bean.name;
                upgradeBean.upgradeSize = value_bean.size;
                upgradeBean.size = value_bean.size;
                upgradeBean.resId = value_bean.resId;
                upgradeBean.price = value_bean.price;
                upgradeBean.packageName = value_bean.packageName;
                upgradeBean.updateDetail = value_bean.updateDetail;
                upgradeBean.updateTime = value_bean.updateTime;
                PackageInfo info = AppFilterBusiness.isAppInstalled(upgradeBean.packageName,
                        mContext.getPackageManager());
                if (null != info) {
                    upgradeBean.applicationInfo = info.applicationInfo;
                    upgradeBean.version = info.versionName;
                    upgradeBean.versionCode = info.versionCode;

                    list.add(upgradeBean);
                }
            }
        }
        // The list is built on the worker thread and only swapped into mAppList on the handler
        // thread, because the adapter reads the same list there.
        handler.post(new Runnable() {

            @Override
            public void run() {
                mAppList.clear();
                mAppList.addAll(list);
            }
        });
    }

    /**
     * Sets the "update all" label from the current list. It sums sizes only for apps with neither
     * a saved APK nor a download task, uses the incremental size when one is given and not "0",
     * and hides the button when the list is empty.
     */
    private void setAllUpgradedButton() {
        if (mUpdateAll.getVisibility() != View.VISIBLE) {
            mUpdateAll.setVisibility(View.VISIBLE);
        }
        int len = mAppList.size();
        MyAppBean bean;
        Map<String, InstalledAppBean> map = InstalledAppUpdate.getMap();
        long totalSize = 0;
        long incdSize = 0;
        for (int i = 0; i < len; i++) {
            bean = mAppList.get(i);
            File saveFile = ResourceUtility.searchApk(bean.label, bean.newVersion, bean.resId);
            AppTaskInfo taskInfo = TaskHelper.getAppTaskInfo(changeAppBean(bean));
            Task<?, ?> task = TaskHelper.getTask(taskInfo);
            
            if (!FileUtils.exist(saveFile) && task == null) {
            	// For example, one app of 10 MB with an incremental size of 3 MB adds 10 MB to
            	// totalSize and 3 MB to incdSize, giving mSaveSize of 7 MB and a label showing 3
            	// MB.
            	long lenght = StringUtil.parseKbOrMbToLong(bean.upgradeSize);
            	totalSize += lenght;
                if (map.containsKey(bean.packageName)) {
                	String incdSizeStr = map.get(bean.packageName).incSize;
                	if(!TextUtils.isEmpty(incdSizeStr) && !incdSizeStr.equals("0")) {
            			incdSize += StringUtil.parseKbOrMbToLong(incdSizeStr);
                	} else {
                		incdSize += lenght;
                	}
                } else {
                	incdSize += lenght;
                }
            }
        }
        mSaveSize = totalSize - incdSize;

        // When isAllDownloaded reports true the button switches to the pause text and a click
        // opens the pause/cancel dialog instead of the confirm dialog.
        boolean allDownloaded = len > 0 && isAllDownloaded();
        if (len > 0) {
            if (allDownloaded) {
                String nameText = mContext.getString(R.string.txt_upgrad_pause);
                mUpdateAll.setText(nameText);
            } else {
                String nameText = mContext.getString(R.string.txt_upgrad_all);
                // The size suffix is only added while something is still left to download; when
                // every app already has a file or task, totalSize stays 0 and the plain label is
                // used.
                if (totalSize > 0) {
                	nameText += "(" + Formatter.formatFileSize(mContext, incdSize) + ")";
                }
                mUpdateAll.setText(nameText);
            }
        } else {
            mUpdateAll.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the list and counts apps whose download task exists and whose state value is not one
     * of the four listed. It returns true as soon as two such tasks are found, or one when the
     * list has a single app.
     */
    private boolean isAllDownloaded() {
        boolean isAllDownloaded = false;
        int stateValue;
        int countSize = 0;
        int len = mAppList.size();
        MyAppBean appItemBean;
        AppTask task;
        for (int index = 0; index < len; index++) {
            appItemBean = mAppList.get(index);
            task = TaskHelper.getAppTask(changeAppBean(appItemBean));
            if (task != null) {
                stateValue = task.getState().value();
                if (stateValue != 10 && stateValue != 14
                        && stateValue != 16 && stateValue != 15) {
                    countSize++;
                }
            }

            if (countSize > 1 || (len == 1 && countSize == 1)) {
                isAllDownloaded = true;
                break;
            }
        }

        return isAllDownloaded;
    }

    /**
     * Maps a list item to the AppBean that TaskHelper uses to look up and create tasks: package
     * name as identifier and the new version's name, code and URL, so every caller here finds the
     * same task for an app.
     */
    private AppBean changeAppBean(MyAppBean bean) {
        AppBean appBean = new AppBean();
        appBean.downloadUrl = bean.downloadUrl;
        appBean.identifier = bean.packageName;
        appBean.name = bean.label;
        appBean.versionName = bean.newVersion;
        appBean.resId = bean.resId;
        appBean.state = bean.state;
        appBean.price = bean.price;
        appBean.versionCode = bean.newVersionCode;
        return appBean;
    }

    /**
     * 提示用户确认全部更新的对话框
     */
    private void showUpgradedDialog() {
        Dialog dialog = new SystemAlertDialog.Builder(mContext).setInverseBackgroundForced(
                true).setTitle(R.string.app_name).setMessage(R.string.tips_update_all_confirm)
                .setCancelable(false).setPositiveButton(R.string.softmanger_update,

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // mSaveSize is copied first because upgradAll calls setAllUpgradedButton,
                        // which recomputes it; once the tasks exist their sizes are no longer
                        // counted, so reading it afterwards could give 0.
                        long saveSize = mSaveSize;
                        dialog.dismiss();
                        upgradAll();
                        AutoDownloadDialog.openAutoDownloadDialog(Teltatro.getContext());

                        // 显示节省的流量
                        if (saveSize != 0) {
                            ToastUtil.showToast(mContext, mContext.getString(R.string.save_tips, Formatter.formatFileSize(mContext, saveSize)));
                        }
                    }
                }).setNegativeButton(R.string.cancel,

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        // TYPE_SYSTEM_ALERT makes this a system-level window rather than one owned by the
        // activity's window.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();

    }

    /**
     * Dialog offered while updates are running. Its view gets a minimum size relative to the
     * display, e.g. 810 by 672 pixels on a 1080 by 1920 screen, and each of its three buttons
     * dismisses it, after pausing all, cancelling all, or neither.
     */
    private void showCancelDialog() {
        View mDialogView = View.inflate(mContext, R.layout.soft_update_pause_or_cancel, null);
        WindowManager wm = mContext.getWindowManager();
        Display d = wm.getDefaultDisplay();
        mDialogView.setMinimumHeight((int)(d.getHeight() * 0.35));
        mDialogView.setMinimumWidth((int)(d.getWidth() * 0.75));
        final Button soft_update_pause_all = (Button) mDialogView
                .findViewById(R.id.soft_update_pause_all);
        final Button soft_update_cancel_all = (Button) mDialogView
                .findViewById(R.id.soft_update_cancel_all);
        final Button cancel = (Button) mDialogView.findViewById(R.id.cancel);

        final Dialog mDialog = new SystemAlertDialog.Builder(mContext,1).setTitle(
                R.string.tips_cancel_update).setView(mDialogView).show();

        soft_update_pause_all.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                pauseAll();
                mDialog.dismiss();
            }
        });
        soft_update_cancel_all.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                cancelAll();
                mDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

    }

    /**
     * Starts updates for every listed app except those whose button state is 11. An app whose
     * download file already exists is installed directly; the rest get their URL rewritten by
     * upgrad, their size summed and their auto-download record removed, and are queued together
     * through TaskHelper.addAppTasks.
     */
    private void upgradAll() {
        NdWrapAnalytics.onEvent(mContext, 140104);
        MyAppBean bean;
        AppBean appBean;
        int len = mAppList.size();
        long totalSize = 0;
        List<AppBean> list = new ArrayList<AppBean>();
        for (int i = 0; i < len; i++) {
            bean = mAppList.get(i);
            appBean = changeAppBean(bean);
            if (AppStateBusiness.getBtnState(mContext, appBean) == 11) {
                continue;
            }

            AppTaskInfo taskInfo = TaskHelper.generateAppTask(appBean);

            if (taskInfo.existDoneFile()) {
                PackageUtil.installApplication(mContext, taskInfo.getFileName(), taskInfo);
            } else {
                String sizeText = bean.size;
                // The size text is expected to end in a two-letter unit, e.g. "12.5MB" gives 12.5
                // * 1024 * 1024 = 13107200 bytes; other suffixes add nothing to the total.
                String sizeNumber = sizeText.substring(0, sizeText.length() - 2);
                if (sizeText.toLowerCase().endsWith("mb")) {
                    totalSize += Float.valueOf(sizeNumber) * 1024 * 1024;
                } else if (sizeText.toLowerCase().endsWith("kb")) {
                    totalSize += Float.valueOf(sizeNumber) * 1024;
                }
                if (!(TaskHelper.generateAppTask(appBean).existDoneFile())) {
                    upgrad(bean, false);
                    appBean.downloadUrl = bean.downloadUrl;
                    list.add(appBean);
                    AutoDownloadManager.getInstance().deleteAutoDownloadTaskInfo(appBean.identifier);
                }
            }
        }

        // The button and grid are refreshed once now and again when addAppTasks reports its
        // result, since queuing may finish later.
        TaskHelper.addAppTasks(mContext, list, totalSize, true, new TaskHelper.IResult<Integer>() {

            @Override
            public void result(Integer data) {
                setAllUpgradedButton();
                mSoftUpgradeAdapter.notifyDataSetChanged();
            }
        });

        setAllUpgradedButton();
        mSoftUpgradeAdapter.notifyDataSetChanged();
    }

    /**
     * Builds task info for every listed app, whether or not a download is running, and stops them
     * in one call, then refreshes the button so it leaves the pause text.
     */
    private void pauseAll() {
        MyAppBean bean;
        ArrayList<TaskInfo> infos = new ArrayList<TaskInfo>();
        for (Iterator<MyAppBean> it = mAppList.iterator(); it.hasNext();) {
            bean = it.next();
            TaskInfo taskInfo = TaskHelper.generateAppTask(changeAppBean(bean));
            infos.add(taskInfo);
        }
        TaskHelper.stopMultiTasks(infos);
        setAllUpgradedButton();
        mSoftUpgradeAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes only existing tasks that are not finished, so completed downloads stay ready to
     * install.
     */
    private void cancelAll() {
        MyAppBean bean;
        AppTask appTask;
        AppTaskInfo taskInfo;
        for (Iterator<MyAppBean> it = mAppList.iterator(); it.hasNext();) {
            bean = it.next();
            appTask = TaskHelper.getAppTask(changeAppBean(bean));
            if (appTask != null) {
                taskInfo = appTask.getInfo();
                if (!taskInfo.done()) {
                    TaskHelper.delete(taskInfo);
                }
            }
        }
        setAllUpgradedButton();
        mSoftUpgradeAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a packtype query parameter to the app's download URL when a value is cached under the
     * key "packageName:installedVersionCode", e.g. "com.example.app:42"; without a cached value
     * the URL is kept as it was.
     */
    private void upgrad(MyAppBean bean, boolean showUpdatedAllDialog) {
        UrlParse durl = new UrlParse(bean.downloadUrl);
        Context context = Teltatro.getContext();
        InstalledAppBean installedBean = SoftUtil.getInstalledAppBean(context, bean.packageName);
        String key = MessageFormat.format("{0}:{1}", bean.packageName, installedBean.versionCode);
        String value = CacheDataUtil.get(context, "key_package_type", key);
        if (!TextUtils.isEmpty(value)) {
            durl.putValue("packtype", value);
        }
        bean.downloadUrl = durl.toString();
        
        bean.getUpgradeSize();
    }

    private static final int GET_DATA_WHAT = 2;

    private static final int GET_IGNORE_DATA_WHAT = 0;

    private static final int BTN_UPDATE = 1;

    /**
     * Starts as true so the first showUpgradeView(false) in the constructor actually hides the
     * list views.
     */
    private boolean isUpgradeViewShow = true;
    
    /**
     * Created with no Looper argument, so it runs on the thread that builds this object;
     * handleMessage touches views and mAppList, and the worker thread only reaches them by sending
     * messages or posting runnables here.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_IGNORE_DATA_WHAT:
                    // Reading the provider and the package manager happens off the handler thread;
                    // getIgnoreData posts back with GET_DATA_WHAT when it is done.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            getIgnoreData();
                        }
                    }).start();
                    break;
                case GET_DATA_WHAT:
                    showLoading(false);
                    boolean isFirstEnterMe = PreferenceUtil.getBoolean(mContext,
                            "KEY_FIRST_ENTER_ME", true);
                    // On the first entry the activity's full-screen load view is used instead of
                    // the progress bar, so it is removed here once data is ready.
                    if (isFirstEnterMe) {
                        mContext.removeLoadView();
                    }

                    if (mAppList.size() > 0) {
                        showUpgradeView(true);
                        mRlLoadFail.setVisibility(View.GONE);
                        if (isFirstEnterMe) {
                            openGuid();
                        }
                        mTvUpgradeNum.setText(String.valueOf(mAppList.size()));
                        setAllUpgradedButton();
                        calculateGridView();
                    } else {
                        showNoUpgrade();
                    }
                    break;
                case BTN_UPDATE:
                    setAllUpgradedButton();
                    break;
                default:
                    break;
            }
            // Runs after every message type, so the grid always reflects mAppList and the task
            // states after any update.
            mSoftUpgradeAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onEvent(int eventtype, Intent intent) {
        // 自动升级检查返回检查结果
        if (eventtype == SystemEventConst.EVENT_TYPE_UPGRADE) {
            // A missing intent or a missing "success" extra counts as success, so only an explicit
            // false shows the failure view.
            if (intent != null && !intent.getBooleanExtra(CONST_STR_KEY_SUCCESS, true)) {
                showLoading(false);
                showLoadFail();
            } else {
                handler.sendEmptyMessageDelayed(GET_IGNORE_DATA_WHAT,
                        (int)(SystemConst.SECOND * 0.5));
            }
        }
        if (eventtype == SystemEventConst.EVENT_TYPE_APP_CHANGE) {
            // App changes and finished auto downloads only refresh the button label and grid after
            // a short delay, without reloading the list.
            handler.sendEmptyMessageDelayed(BTN_UPDATE, (int)(SystemConst.SECOND * 0.5));
        }
        if (eventtype == SystemEventConst.EVENT_TYPE_AUTO_APP_DOWNLOADED) {
            handler.sendEmptyMessageDelayed(BTN_UPDATE, (int)(SystemConst.SECOND * 0.5));
        }
    }

    private static final String CONST_STR_KEY_SUCCESS = "success";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_update_check_all:
                NdWrapAnalytics.onEvent(mContext, 190067);
                Intent intent = new Intent(mContext, SoftUpgradedActivity.class);
                mContext.startActivity(intent);
                break;

            case R.id.bt_my_upgrade_all:
                // Item counts are bucketed for analytics: up to 3 sends "1", 4 to 6 sends "2", 7
                // to 10 sends "3", more than 10 sends "4", e.g. 8 items send "3".
                int listCount = mSoftUpgradeAdapter.getCount();
                if (listCount <= 3) {
                    onEven("1");
                } else if (listCount > 3 && listCount <= 6) {
                    onEven("2");
                } else if (listCount > 6 && listCount <= 10) {
                    onEven("3");
                } else if (listCount > 10) {
                    onEven("4");
                }
                // The same button toggles: it opens the confirm dialog when isAllDownloaded is
                // false and the pause/cancel dialog otherwise.
                if (!isAllDownloaded()) {
                    NdWrapAnalytics.onEvent(mContext, 190069);
                    showUpgradedDialog();
                } else {
                    showCancelDialog();
                }
                break;

            case R.id.me_bt_load_retry:
                showLoading(true);
                mRlLoadFail.setVisibility(View.GONE);
                // Restarts the update check; the list is then loaded through the
                // EVENT_TYPE_UPGRADE event handled in onEvent.
                InstalledAppUpdate.update(mContext, false);
                break;
            default:
                break;
        }
    }

    /**
     * 没有网络或者请求网路数据返回失败全屏显示的视图
     */
    private void showLoadFail() {
        // Like showLoading, the failure view is not shown on the first entry, where the activity's
        // load view covers the panel.
        boolean isFirstEnterMe = PreferenceUtil.getBoolean(mContext,
                "KEY_FIRST_ENTER_ME", true);
        if (!isFirstEnterMe) {
            mRlLoadFail.setVisibility(View.VISIBLE);
            mTvLoadFail.setText(mContext.getString(R.string.tips_load_fail));
            mIvLoadFail.setImageResource(R.drawable.me_tab_load_fail);
            mBtRetry.setVisibility(View.VISIBLE);
            showUpgradeView(false);
        }
    }

    /**
     * 没有应用可以升级的时候显示的视图
     */
    private void showNoUpgrade() {
        mRlLoadFail.setVisibility(View.VISIBLE);
        mTvLoadFail.setText(mContext.getString(R.string.update_no_upgrad_tips));
        mIvLoadFail.setImageResource(R.drawable.me_tab_no_upgrade);
        mBtRetry.setVisibility(View.GONE);
        showUpgradeView(false);
    }

    /**
     * Removes the four listeners added in the constructor; without this call SystemEvent keeps a
     * reference to this object.
     */
    public void unregisterEvent() {
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_AUTO_APP_DOWNLOADED, this);
    }

    private void onEven(String number) {
        NdWrapAnalytics.onEvent(mContext, 140104, number);
    }

    private void openGuid() {
    }

    /**
     * Sizes the grid so all items sit in one row, e.g. 3 items give 3 * 60dp + 2 * 10dp + 5dp =
     * 205dp in pixels with 3 columns; an empty list gives width 0.
     */
    private void calculateGridView() {
        int size = mSoftUpgradeAdapter.getCount();
        ViewGroup.LayoutParams params = mhHorizontalListView.getLayoutParams();
        if (size > 0) {
            params.width = (columnWidth * size) + (horizontalSpacing * (size - 1)) + ScreenUtil.dip2px(5);
        } else {
            params.width = 0;
        }
        mhHorizontalListView.setLayoutParams(params);
        mhHorizontalListView.setNumColumns(size);
    }

}
