/*
 * Shows the download manager's tasks in a ListView as two sections, in progress and finished, each
 * opened by a header row. initResCount takes a fresh task snapshot from TaskMgr, filters it, sorts
 * each section and rebuilds the flat row list. It runs at construction and again on every
 * SystemEvent the adapter registers for. getView binds one of three row layouts, and the holder
 * classes turn taps into TaskHelper calls (start, stop, retry, install, delete) followed by event
 * 1003, which is itself one of the registered types, so each action ends in a rebuild. updateView
 * patches a single visible progress row without a rebuild, and a SingleCheckedHelper keyed on task
 * key decides which row shows its menu.
 */
package com.belnevio.android.teltatro.manage.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.bean.RingBean;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.download.DownloadUtility;
import com.belnevio.android.teltatro.download.ResourceUtility;
import com.belnevio.android.teltatro.manage.SingleCheckedHelper;
import com.belnevio.android.teltatro.pandaimage.LocalImage;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.util.business.RingtoneApplyUtil;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.ui.IconUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.DataPackageTaskInfo;
import com.belnevio.pandaspace.download.bean.PicTaskInfo;
import com.belnevio.pandaspace.download.bean.RingTaskInfo;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;
import com.belnevio.pandaspace.download.bean.ThemeTaskInfo;
import com.belnevio.pandaspace.download.flow.Event;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.mgr.TaskMgr;
import com.belnevio.pandaspace.download.task.OtherTask;
import com.belnevio.pandaspace.download.task.Task;
import com.teltatro.sdk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as both the list adapter and a SystemEvent listener; its constructor attaches it to the
 * given ListView, so callers only construct it.
 */
public class DownloadListViewAdapter extends BaseAdapter implements SystemEvent.EventListener {
    String tag = "DownloadListViewAdapter";
    Context mCtx;
    LayoutInflater inflater;
    /**
     * Flat row model that getCount, getItem and getView read: downloading header, downloading
     * tasks, finished header, finished tasks. A row's position is its index here.
     */
    List<Task<?, ?>> mList = new ArrayList<Task<?, ?>>();

    /**
     * In-progress section, cleared and refilled by each initResCount; its size feeds the
     * downloading header count.
     */
    List<Task<?, ?>> mDownloadingList = new ArrayList<Task<?, ?>>();

    /**
     * Finished section; the clear-all dialog (type 0) iterates this list, and prepareThemes scans
     * it for theme tasks.
     */
    List<Task<?, ?>> mDownloadedList = new ArrayList<Task<?, ?>>();

    /**
     * Copied from the section sizes after sorting and shown in the two header rows.
     */
    int downloadingSize = 0;
    int downloadedSize = 0;

    /**
     * Parallel lists filled by prepareThemes: the same index in containThemes, names, resIDS and
     * icons refers to the same downloaded theme.
     */
    private ArrayList<String> containThemes = new ArrayList<String>();
    private ArrayList<String> names = new ArrayList<String>();
    private ArrayList<Integer> resIDS = new ArrayList<Integer>();
    private ArrayList<String> icons = new ArrayList<String>();

    /**
     * Filter that onEvent reapplies; it keeps its initial value 0 within this class, and filter 0
     * places every fetched task in one of the two sections.
     */
    private int mFilterType = 0;

    /**
     * Two shared header markers reused on every rebuild; getView recognises them with instanceof
     * EmptyTask and uses isDownloading to choose the header text.
     */
    private EmptyTask emptyTaskForDownloadingTag = new EmptyTask(true);
    private EmptyTask emptyTaskForDownloadedTag = new EmptyTask(false);

    /**
     * List this adapter drives; updateView maps a row position to a child view through its first
     * visible position.
     */
    private ListView downloadTaskView;

    String[] downloadFilter;

    String[] noResDownloadTip;

    /**
     * ctx must be a DownloadActivity, because initResCount and getView cast it to that class to
     * reach views and colours.
     */
    public DownloadListViewAdapter(Context ctx, ListView downloadTaskView) {

        this.mCtx = ctx;

        this.downloadTaskView = downloadTaskView;
        this.downloadTaskView.setAdapter(this);
        this.downloadTaskView.setScrollingCacheEnabled(false);

        downloadFilter = mCtx.getResources().getStringArray(R.array.download_filter);

        noResDownloadTip = mCtx.getResources().getStringArray(R.array.download_no_res_tip);

        inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Builds the first rows with filter 0 before any event arrives.
        initResCount(0);
        // Every registered type leads to onEvent and a full rebuild, whatever the event carries.
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_THEME_CHANGE, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_RING_CHANGE, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_PICTURE_CHANGE, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL_SYSTEM, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_DATAPACKAGE_CHANGE, this);
        // Type 1003 is the one the click handlers and dialogs here fire, so each user action on a
        // task refreshes the list through onEvent.
        SystemEvent.addListener(1002, this);
        SystemEvent.addListener(1003, this);

        mCheckHelper = new SingleCheckedHelper(this);

        // The observer forwards each progress change to updateView. It is only created and kept in
        // mAppObserver here, and releaseDownloadProgressChanged drops the reference.
        if (mAppObserver == null) {
            mAppObserver = new Event.DownloadProgressChanged() {
                @Override
                public void onChanged(TaskInfo task, TaskState state) {
                    updateView(task);
                }
            };
        }

    }

    /**
     * Ignores eventType and intent: any event causes a complete refetch and rebind under the
     * current filter.
     */
    @Override
    public void onEvent(int eventType, Intent intent) {
        initResCount(mFilterType);
    }

    /**
     * True only for a RingTask whose RingTaskInfo ring type is 26; every other task yields false.
     * The cast relies on a RingTask carrying a RingTaskInfo.
     */
    private boolean isSong(Task task) {
        return task instanceof OtherTask.RingTask ? ((RingTaskInfo) task.getInfo()).getRingType() == 26 : false;
    }

    /**
     * Rebuilds everything from scratch: clears both sections and mList, splits a new TaskMgr
     * snapshot by filterType, sorts each section, toggles the empty tips, lays out the rows,
     * refreshes the theme lists and notifies the view.
     */
    void initResCount(int filterType) {

        mList.clear();
        mDownloadingList.clear();
        mDownloadedList.clear();

        downloadingSize = 0;
        downloadedSize = 0;
        // A fresh snapshot on each call; nothing from the earlier split is kept.
        List<Task<?, ?>> mDownloadListTemp = TaskMgr.get().fetchTask();

        for (Task<?, ?> task : mDownloadListTemp) {
            switch (filterType) {
                // Filter 0: a task goes to the finished section only when it is done and is not an
                // app task. Done app tasks stay in the downloading section, which is why getView
                // handles a finished app in the downloading row (state 15).
                case 0:
                    if (task.getInfo().done() && !(task.getInfo() instanceof AppTaskInfo)) {
                        if (task.getInfo() instanceof AppTaskInfo) {
                            mDownloadedList.add(task);
                        } else {
                            mDownloadedList.add(task);
                        }
                    } else {
                        mDownloadingList.add(task);
                    }
                    break;
                // Filter 1: every app task goes to the downloading section whether done or not,
                // data packages are split by done(), and other kinds are left out.
                case 1: {
                    if (task.getInfo() instanceof AppTaskInfo) {
                        mDownloadingList.add(task);
                    } else if (task.getInfo() instanceof DataPackageTaskInfo) {
                        DataPackageTaskInfo taskInfo = (DataPackageTaskInfo) task.getInfo();
                        if (task.getInfo().done()) {
                            mDownloadedList.add(task);
                        } else {
                            mDownloadingList.add(task);
                        }
                    }
                    break;
                }
                case 2:
                    // Songs are left out of the ring filter
                    if (task.getInfo() instanceof RingTaskInfo && !isSong(task)) {
                        // Non-song ring tasks are split by done(); the else-if test is the
                        // complement of the first, so each ring task lands in exactly one section.
                        if (!task.getInfo().done()) {
                            mDownloadingList.add(task);
                        } else if (task.getInfo().done()) {
                            mDownloadedList.add(task);
                        }
                    }
                    break;
                case 3:
                    // Filter 3 keeps picture tasks only, split by done() the same way.
                    if (task.getInfo() instanceof PicTaskInfo) {
                        if (!task.getInfo().done()) {
                            mDownloadingList.add(task);
                        } else if (task.getInfo().done()) {
                            mDownloadedList.add(task);
                        }
                    }
                    break;
                // Any other filter value leaves both sections empty, so only the two header rows
                // and the empty tip appear.
                default:
                    break;
            }
        }

        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        // Each section is sorted with its own comparator before the sizes are read and the rows
        // are laid out, so row order follows the sort.
        Collections.sort(mDownloadingList, new TaskCreateTimeComparator());
        Collections.sort(mDownloadedList, new TaskFinishTimeComparator());

        downloadingSize = mDownloadingList.size();
        downloadedSize = mDownloadedList.size();

        // Exactly one of the two tip views is visible: the empty tip when both sections are empty,
        // the other tip otherwise.
        if (downloadingSize == 0 && downloadedSize == 0) {
            ((DownloadActivity) mCtx).findViewById(R.id.rl_no_app_tip).setVisibility(View.GONE);
            ((DownloadActivity) mCtx).findViewById(R.id.rl_download_empty_tip).setVisibility(View.VISIBLE);
        } else {
            ((DownloadActivity) mCtx).findViewById(R.id.rl_no_app_tip).setVisibility(View.VISIBLE);
            ((DownloadActivity) mCtx).findViewById(R.id.rl_download_empty_tip).setVisibility(View.GONE);
        }

        // All three branches produce the same order, downloading header first and finished header
        // always present. For example, 2 in progress and 0 finished gives [H1, d1, d2, H2]; 0 and
        // 3 gives [H1, H2, f1, f2, f3]; 0 and 0 falls to the last branch and gives [H1, H2].
        if (downloadingSize > 0 && downloadedSize == 0) {
            mList.add(emptyTaskForDownloadingTag);
            mList.addAll(mDownloadingList);
            mList.add(emptyTaskForDownloadedTag);
        } else if (downloadingSize == 0 && downloadedSize > 0) {
            mList.add(emptyTaskForDownloadingTag);
            mList.add(emptyTaskForDownloadedTag);
            mList.addAll(mDownloadedList);
        } else {
            mList.add(emptyTaskForDownloadingTag);
            mList.addAll(mDownloadingList);
            mList.add(emptyTaskForDownloadedTag);
            mList.addAll(mDownloadedList);
        }

        // Runs after sorting, so the theme lists follow the finished section's order.
        prepareThemes();

        notifyDataSetChanged();

    }

    /**
     * Counts the two header rows too, so after initResCount this is never below 2.
     */
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * Uses the position as the id, so ids do not stay with a task when a rebuild shifts rows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Chooses one of three layouts in this order: a header marker, then a finished non-app task,
     * then the downloading layout for everything else, finished app tasks included. The adapter
     * declares no view types, so a recycled convertView is reused only when its tag holder matches
     * the needed kind and is inflated anew otherwise.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Task<?, ?> task = (Task<?, ?>) getItem(position);

        if (task instanceof EmptyTask) {
            EmptyViewHolder holder = null;

            if (convertView == null || !(convertView.getTag() instanceof EmptyViewHolder)) {
                convertView = (RelativeLayout) inflater.inflate(R.layout.include_down_item_empty, null);
                holder = initEmptyViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (EmptyViewHolder) convertView.getTag();
            }

            // The downloading header shows only the HTML-formatted count; its action view is
            // hidden.
            if (((EmptyTask) task).isDownloading) {
                holder.tipTextView.setText(Html.fromHtml(mCtx.getResources().getString(
                        R.string.download_download_num_label, String.valueOf(downloadingSize))));

                holder.tipTextView.setVisibility(View.VISIBLE);
                holder.functionTextView.setVisibility(View.GONE);

            } else {

                // The finished header shows its count and, only when the finished section is
                // non-empty, a clear-all action.
                holder.tipTextView.setText(Html.fromHtml(mCtx.getString(R.string.download_finish_num_label,
                        String.valueOf(downloadedSize))));
                if (mDownloadedList.size() == 0) {
                    holder.functionTextView.setVisibility(View.GONE);
                } else {
                    holder.functionTextView.setVisibility(View.VISIBLE);

                    // Carries the header marker to showDialog; type 0 ignores that task and
                    // deletes from mDownloadedList instead.
                    holder.functionTextView.setTag(task);

                    holder.functionTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            NdWrapAnalytics.onEvent(mCtx, 182075);

                            showDialog(mCtx.getString(R.string.os_download_finished_clear_all_info), 0,
                                    (Task<?, ?>) v.getTag());
                        }
                    });
                }
            }

        } else if (task.getInfo().done() && !(task.getInfo() instanceof AppTaskInfo)) {

            // Finished row for picture, theme and data package tasks.
            DownloadedViewHolder holder = null;

            if (convertView == null || !(convertView.getTag() instanceof DownloadedViewHolder)) {
                convertView = (LinearLayout) inflater.inflate(R.layout.include_down_item_already, null);
                holder = initDownloadedViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DownloadedViewHolder) convertView.getTag();
            }

            // Rebinds the holder only when it has no task or a task with a different key; a holder
            // recycled for the same key keeps its earlier Task object.
            if (holder.getTask() == null || (holder.getTask() != null && !task.getInfo().key().equals(holder.getTask().getInfo().key()))) {
                holder.setTask(task);
            }

            // Clears any icon click listener left over from an earlier binding of this recycled
            // view.
            holder.iconImageView.setOnClickListener(null);

            TaskInfo taskInfo = task.getInfo();

            // Loads the picture icon from the local thumbnail path, with a default drawable as
            // placeholder.
            if (taskInfo instanceof PicTaskInfo) {
                PicTaskInfo picTaskInfo = (PicTaskInfo) taskInfo;

                PandaImageHelper.load(holder.iconImageView, new LocalImage(picTaskInfo.getThumbnailPath()),
                        R.drawable.defaultdownimage, true);

                holder.nameTextView.setText(picTaskInfo.getName());

                holder.typeTextView.setText(mCtx.getString(R.string.adaptor_tag_wallpaper));

                holder.functionTextView.setText(mCtx.getString(R.string.manage_download_set_to));

                holder.functionTextView.setOnClickListener(holder);

            } else if (taskInfo instanceof ThemeTaskInfo) {

                // Themes set name, type and action text but no icon, so a recycled view shows
                // whatever icon it last held.
                ThemeTaskInfo themeTaskInfo = (ThemeTaskInfo) taskInfo;

                holder.nameTextView.setText(themeTaskInfo.getName());

                holder.typeTextView.setText(mCtx.getString(R.string.adaptor_tag_theme));

                holder.functionTextView.setText(mCtx.getString(R.string.manage_download_set_to));
                holder.functionTextView.setOnClickListener(holder);

            } else if (!(taskInfo instanceof RingTaskInfo) && taskInfo instanceof DataPackageTaskInfo) {
                // Data packages get a smaller "see detail" action and a hidden set button; their
                // action tap opens the detail screen in DownloadedViewHolder.onClick.
                DataPackageTaskInfo dataPackageTaskInfo = (DataPackageTaskInfo) taskInfo;

                holder.nameTextView.setText(dataPackageTaskInfo.getName());
                holder.typeTextView.setText(mCtx.getString(R.string.adaptor_tag_datapackage));
                holder.functionTextView.setTextSize(10.0f);
                holder.functionTextView.setText(mCtx.getString(R.string.manager_download_see_detail));

                holder.setButton.setVisibility(View.GONE);

                holder.functionTextView.setOnClickListener(holder);
            }

            // The row's tag is the holder, so the holder's onClick recognises a row tap by tag
            // type and toggles this row's menu.
            convertView.setOnClickListener(holder);

            // The menu opens for the key that mCheckHelper reports as checked, and an analytics
            // event is logged on every bind of that row.
            if (mCheckHelper.isChecked(task.getInfo().key())) {
                NdWrapAnalytics.onEvent(mCtx, 182070);
                holder.menuLayout.setVisibility(View.VISIBLE);

                if (!(task instanceof OtherTask.RingTask)) {
                    holder.setButton.setText(mCtx.getString(R.string.bottom_extend_menu_to_do));
                }

                // A new listener is made on each bind so it captures the task currently shown in
                // this row.
                holder.setButton.setOnClickListener(new SetViewOnClickListener(holder.iconImageView, task));

                holder.deleteButton.setOnClickListener(holder);
            } else {
                // Collapsed rows replay the slide-out animation on every bind, including rows
                // whose menu was already hidden.
                holder.menuLayout.startAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.slide_bottom_out));
                holder.menuLayout.setVisibility(View.GONE);
            }

        } else {
            // Downloading row, also used for finished app tasks.
            DownloadingViewHolder holder = null;

            if (convertView == null || !(convertView.getTag() instanceof DownloadingViewHolder)) {
                convertView = (LinearLayout) inflater.inflate(R.layout.include_down_item_downloading, null);

                holder = initDownloadingViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DownloadingViewHolder) convertView.getTag();
            }

            if (holder.getTask() == null || (holder.getTask() != null && !task.getInfo().key().equals(holder.getTask().getInfo().key()))) {
                holder.setTask(task);
            }

            convertView.setOnClickListener(holder);

            TaskInfo taskInfo = task.getInfo();
            TaskState taskState = task.getState();
            holder.nameView.setText(taskInfo.getName());
            // The progress value is truncated to an int for the bar.
            holder.bar.setProgress((int) taskState.getProgressValue());

            String currSize = Formatter.formatShortFileSize(mCtx, taskInfo.getCurrSize());

            // A size of zero or less is shown as a formatted zero, so the text reads like "1.2
            // MB/0 B" rather than showing a negative size.
            String totalSize = Formatter.formatShortFileSize(mCtx,
                    taskInfo.getSize() <= 0 ? 0 : taskInfo.getSize());

            holder.progressTextView.setText(currSize + "/" + totalSize);

            // The icon source depends on the task kind; picture and ring tasks load an empty URL
            // and so show their default drawables.
            if (taskInfo instanceof AppTaskInfo) {
                AppTaskInfo info = (AppTaskInfo) taskInfo;
                PandaImageHelper.load(holder.icon, info.getLogoUrl(), R.drawable.down_app_icon, true);
            } else if (taskInfo instanceof PicTaskInfo) {

                PandaImageHelper.load(holder.icon, "", R.drawable.defaultdownimage);
            } else if (taskInfo instanceof ThemeTaskInfo) {
                // theme tasks keep the icon already shown
            } else if (taskInfo instanceof RingTaskInfo) {

                PandaImageHelper.load(holder.icon, "", R.drawable.down_manage_icon);
            } else if (taskInfo instanceof DataPackageTaskInfo) {
                DataPackageTaskInfo info = (DataPackageTaskInfo) taskInfo;
                PandaImageHelper.load(holder.icon, info.getLogo(), R.drawable.down_app_icon, true);
            } else {
                holder.icon.setImageResource(R.drawable.down_app_icon);
            }

            // Re-enabled on every bind because the state 15 installing case disables it and views
            // are recycled.
            holder.statusView.setEnabled(true);

            int state = taskState.value();
            // Default speed text from DownloadUtility; several state branches below overwrite it.
            holder.speedTextView.setText(DownloadUtility.getStateInfo(taskState));

            // Visible by default; the state 16 and state 15 branches hide it again.
            holder.progressTextView.setVisibility(View.VISIBLE);

            // State 16: red speed text, no bar, and a repeat-download label; tapping status then
            // calls TaskHelper.retry.
            if (state == 16) {
                holder.progressTextView.setVisibility(View.GONE);
                holder.speedTextView.setVisibility(View.VISIBLE);
                holder.speedTextView.setTextColor(0xffff0000);
                holder.bar.setVisibility(View.GONE);
                holder.statusView.setText(R.string.adaptor_repeat_download);
            } else if (state == 11) {
                holder.speedTextView.setVisibility(View.VISIBLE);
                holder.speedTextView.setTextColor(0xff000000);
                holder.bar.setVisibility(View.GONE);
                holder.statusView.setText(2131297088);
            } else {
                holder.speedTextView.setTextColor(0xff000000);
                holder.speedTextView.setVisibility(View.VISIBLE);
                holder.bar.setVisibility(View.VISIBLE);
                // In state 14 a status tap calls TaskHelper.add in DownloadingViewHolder.onClick.
                if (state == 14) {
                    holder.speedTextView.setText(R.string.adaptor_downloading);
                    holder.statusView.setText(R.string.adaptor_download);
                } else if (state == 12 || state == 103) {
                    holder.speedTextView.setVisibility(View.VISIBLE);
                    holder.statusView.setText(R.string.adaptor_pause);
                } else if (state == 15) {

                    // State 15 hides progress, bar and speed. For an app task the icon is then
                    // taken from the downloaded package file when that file exists.
                    holder.progressTextView.setVisibility(View.GONE);
                    holder.bar.setVisibility(View.GONE);
                    holder.speedTextView.setVisibility(View.GONE);

                    if (taskInfo instanceof AppTaskInfo) {
                        if (taskInfo.getFileName() != null && taskInfo.getFileName().exists()) {
                            holder.icon.setImageDrawable(IconUtil.getAppIcon(mCtx,
                                    taskInfo.getFileName().getAbsolutePath()));
                        }

                        AppTaskInfo appTaskInfo = (AppTaskInfo) taskInfo;
                        // While the package is installing, status shows the install label and is
                        // disabled; otherwise a coloured notice appears in the speed view with its
                        // own status label.
                        if (!TextUtils.isEmpty(appTaskInfo.getPackageName())
                                && PackageUtil.isInstalling(appTaskInfo.getPackageName(), appTaskInfo.getVersionCode())) {

                            holder.statusView.setText(R.string.manage_install);
                            holder.statusView.setEnabled(false);
                        } else {
                            holder.speedTextView.setVisibility(View.VISIBLE);
                            holder.speedTextView.setTextColor(((DownloadActivity) mCtx).getResources().getColor(
                                    R.color.ugm_install));
                            holder.speedTextView.setText(mCtx.getString(R.string.manager_install_forbid));
                            holder.statusView.setText(R.string.adaptor_please_cancel_install);
                        }
                    }

                } else if (state == 13) {
                    // The speed is cast to int before formatting and "/s" is appended, giving text
                    // such as "300 KB/s".
                    String speed = StringUtil.formatFileSize((int) taskState.getSpeedValue()) + "/s";
                    holder.speedTextView.setText(speed);
                    holder.statusView.setText(R.string.adaptor_pause);
                }
            }
            // Always wired; the holder's onClick dispatches on R.id.status and reads the task's
            // current state at tap time, not the state at bind time.
            holder.statusView.setOnClickListener(holder);

            if (mCheckHelper.isChecked(task.getInfo().key())) {
                NdWrapAnalytics.onEvent(mCtx, 182070);
                holder.menuLayout.setVisibility(View.VISIBLE);

                // State 15 turns the delete button into the main action and shows the detail
                // button, which opens DetailActivity.
                if (state == 15) {
                    holder.detailButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setText(mCtx.getString(R.string.manager_download_mainaction));
                    holder.detailButton.setOnClickListener(holder);

                    String pkName = ((AppTaskInfo) taskInfo).getPackageName();

                    // 如果列表项正在安装，则隐藏菜单
                    if (!TextUtils.isEmpty(pkName)
                            && PackageUtil.isInstalling(pkName, ((AppTaskInfo) taskInfo).getVersionCode())) {
                        holder.menuLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Restores delete visibility and hides detail, because a recycled view may
                    // still carry the state 15 setup.
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.detailButton.setVisibility(View.GONE);
                    holder.deleteButton.setText(mCtx.getString(R.string.adaptor_delete));
                }

                holder.deleteButton.setOnClickListener(holder);
            } else {
                holder.menuLayout.startAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.slide_bottom_out));
                holder.menuLayout.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    /**
     * Caches the header row's views so a recycled header skips findViewById.
     */
    class EmptyViewHolder {
        TextView tipTextView;
        TextView functionTextView;

        TextView functionLine;

    }

    /**
     * Holds the downloading row's views and current task and serves as click listener for the row,
     * status, detail and delete views, telling them apart by tag or id.
     */
    class DownloadingViewHolder implements View.OnClickListener {
        TextView nameView;
        ProgressBar bar;
        TextView progressTextView;
        TextView speedTextView;
        TextView statusView;
        ImageView icon;
        Task task;

        Button detailButton;
        Button deleteButton;

        View menuLayout;

        public Task getTask() {
            return task;
        }

        public void setTask(Task task) {
            this.task = task;
        }

        @Override
        public void onClick(View v) {

            // Only the row itself carries this holder as its tag, so this branch is a row tap; it
            // toggles the expanded key in mCheckHelper.
            if (v.getTag() instanceof DownloadingViewHolder) {
                mCheckHelper.putCheck(task.getInfo().key());
            } else if (v.getId() == R.id.status) {
                // The action depends on the task's state at the moment of the tap.
                int state = task.getState().value();

                if (state == 14) {
                    NdWrapAnalytics.onEvent(mCtx, 182062);
                    TaskHelper.add(task);
                } else if (state == 16) {
                    NdWrapAnalytics.onEvent(mCtx, 182064);
                    TaskHelper.retry(task.getInfo());
                } else if (state == 15) {

                    // For an app task in state 15, a missing package file deletes the task record
                    // and shows a toast; otherwise installation of the file is started.
                    if (task.getInfo() instanceof AppTaskInfo) {
                        NdWrapAnalytics.onEvent(mCtx, 182065);
                        AppTaskInfo appTaskInfo = (AppTaskInfo) task.getInfo();
                        File file = appTaskInfo.getFileName();
                        if (file == null || !file.exists()) {
                            TaskHelper.delete(task.getInfo());
                            ToastUtil.showToast(mCtx, R.string.manage_no_fount_file);
                        } else {
                            PackageUtil.installApplication(mCtx, file, appTaskInfo);
                        }
                    }

                } else {
                    // Every other state stops the task.
                    NdWrapAnalytics.onEvent(mCtx, 182061);
                    TaskHelper.stop(task.getInfo());
                }

                // Fired after every status action, so the list is rebuilt through onEvent.
                SystemEvent.fireEvent(1003);
            } else if (v.getId() == R.id.btDetail) {

                Intent detailIntent = new Intent(mCtx, DetailActivity.class);
                // DetailActivity receives the resource id as a string under the "RESID" extra.
                detailIntent.putExtra("RESID", String.valueOf(task.getInfo().getResId()));
                mCtx.startActivity(detailIntent);

            } else if (v.getId() == R.id.btDelete) {

                // Outside state 15 the task is deleted at once and removed from mList only when
                // TaskHelper.delete reports success; in state 15 a confirm dialog of type 1 is
                // shown instead.
                if (task.getState().value() != 15) {

                    NdWrapAnalytics.onEvent(mCtx, 182063);

                    if (TaskHelper.delete(task.getInfo())) {

                        mList.remove(task);

                        SystemEvent.fireEvent(1003);
                    }

                } else {

                    NdWrapAnalytics.onEvent(mCtx, 182071);

                    showDialog(mCtx.getString(R.string.os_download_finished_hint), 1, task);
                }

            }

        }
    }

    /**
     * Deletes the task through TaskHelper.delete with the file flag and removes it from mList only
     * on success. isDeleteFile is unboxed, so callers pass a non-null value; the dialog passes
     * checkBox.isChecked().
     */
    private void deleteOneRecord(Boolean isDeleteFile, Task task) {
        if (task.getInfo().getFileName() != null) {
            task.getInfo().getFileName().exists();
        }

        if (TaskHelper.delete(task.getInfo(), isDeleteFile.booleanValue())) {
            mList.remove(task);

            if (isDeleteFile && (!(task instanceof OtherTask.PicTask) || task.getInfo().getFileName() == null
                    || task.getInfo().getFileName().exists())
                    && (!(task instanceof OtherTask.RingTask) || task.getInfo().getFileName() == null)
                    && task instanceof OtherTask.ThemeTask && task.getInfo().getFileName() != null) {
                task.getInfo().getFileName().exists();
            }
        }
    }

    /**
     * type selects the action taken on OK. 1 deletes one task record and hides the checkbox. 0
     * deletes every finished task. Any other value (2 is passed) deletes one finished task. Types
     * 0 and 2 pass the checkbox state along as the delete-file flag.
     */
    public void showDialog(final String tips, int type, final Task<?, ?> task) {
        try {
            View view = View.inflate(mCtx, R.layout.custom_dialog_layout, null);
            View checkBoxPanel = view.findViewById(R.id.panel_checkbox);

            if (type == 1) {
                checkBoxPanel.setVisibility(View.GONE);
            } else {
                checkBoxPanel.setVisibility(View.VISIBLE);

                TextView checkTip = (TextView) view.findViewById(R.id.tv_checkbox);

                checkTip.setText(mCtx.getString(R.string.os_download_isdel_file));

            }

            // Copied into a final local so the anonymous listeners below can read it.
            final int finalTypeValue = type;

            TextView message = (TextView) view.findViewById(R.id.tv_message);

            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxId);

            SystemAlertDialog dialog = new SystemAlertDialog.Builder(mCtx)
                    .setTitle(R.string.manage_download_tip)
                    .setPositiveButton(R.string.system_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                            dialog.dismiss();
                            if (finalTypeValue == 1) {
                                // Type 1 uses the one-argument delete, so no file flag is passed.
                                if (TaskHelper.delete(task.getInfo())) {
                                    mList.remove(task);
                                }
                            } else if (finalTypeValue == 0) {
                                if (checkBox.isChecked()) {
                                    NdWrapAnalytics.onEvent(mCtx, 182077);
                                }

                                // The loop walks mDownloadedList while deleteOneRecord removes
                                // from mList, a different list, so the iteration is not disturbed.
                                for (Task<?, ?> t : mDownloadedList) {

                                    deleteOneRecord(checkBox.isChecked(), t);
                                }
                            } else {
                                if (checkBox.isChecked()) {
                                    NdWrapAnalytics.onEvent(mCtx, 182080);
                                }

                                deleteOneRecord(checkBox.isChecked(), task);
                            }
                            // The toast and event 1003 follow every confirm, whether or not each
                            // delete succeeded; the rebuild then reflects what actually remains.
                            ToastUtil.showToast(mCtx, R.string.download_task_deleted_tip);
                            SystemEvent.fireEvent(1003);
                        }
                    })
                    .setNegativeButton(R.string.system_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .create();

            // OK also dismisses the dialog, so this fires after both confirm and cancel; type 0
            // logs one analytics id and every other type logs another.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    switch (finalTypeValue) {
                        case 0:
                            NdWrapAnalytics.onEvent(mCtx, 182076);
                            break;

                        default:
                            NdWrapAnalytics.onEvent(mCtx, 182079);
                            break;
                    }

                }
            });
            // A tap anywhere on the panel toggles the checkbox, so the label is clickable too.
            checkBoxPanel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    checkBox.toggle();
                }
            });

            message.setText(tips);
            dialog.setView(view);

            // Reset to unchecked before showing, so file deletion is always an explicit choice.
            checkBox.setChecked(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds the finished row's views and task and handles taps on the row and on the views wired
     * in getView, dispatching by tag and then by id.
     */
    class DownloadedViewHolder implements View.OnClickListener {
        ImageView iconImageView;
        TextView nameTextView;
        ImageView roundImageView;
        TextView typeTextView;
        TextView functionTextView;
        Task task;

        View menuLayout;

        Button setButton;
        Button deleteButton;

        public Task getTask() {
            return task;
        }

        public void setTask(Task task) {
            this.task = task;
        }

        @Override
        public void onClick(View v) {

            // The row's tag is this holder, so a row tap toggles its expanded state.
            if (v.getTag() instanceof DownloadedViewHolder) {
                mCheckHelper.putCheck(task.getInfo().key());
            } else {
                switch (v.getId()) {
                    // For views with this raw id: a ring task becomes the ringtone when its file
                    // exists and is removed otherwise; a theme task with a missing file is
                    // removed; a data package opens DetailActivity with its identifier under
                    // "IDENTIFIER"; a picture task does nothing.
                    case 2131231258:

                        if (task instanceof OtherTask.RingTask) {

                            NdWrapAnalytics.onEvent(mCtx, 182068);

                            RingTaskInfo ringTaskInfo = (RingTaskInfo) task.getInfo();
                            File file = ringTaskInfo.getFileName();
                            if (file != null && file.exists()) {
                                RingBean bean = new RingBean();
                                bean.setUrl(file.getAbsolutePath());
                                bean.name = file.getName();
                                RingtoneApplyUtil.setRingtone(mCtx, bean);
                            } else {
                                showNoResTip(task);
                            }
                        } else {

                            if (task instanceof OtherTask.PicTask) {

                            } else if (task instanceof OtherTask.ThemeTask) {

                                ThemeTaskInfo themeTaskInfo = (ThemeTaskInfo) task.getInfo();
                                NdWrapAnalytics.onEvent(mCtx, 182066);
                                File file = themeTaskInfo.getFileName();
                                if (file == null || !file.exists()) {
                                    showNoResTip(task);
                                }

                            } else if (task instanceof OtherTask.DataPackageTask) {
                                DataPackageTaskInfo dataPackageTaskInfo = (DataPackageTaskInfo) task.getInfo();

                                Intent appIntent = new Intent(mCtx, DetailActivity.class);
                                LogUtil.e("TAG", "打开详情:" + dataPackageTaskInfo.getAppIdentifier());
                                appIntent.putExtra("IDENTIFIER",
                                        dataPackageTaskInfo.getAppIdentifier());
                                mCtx.startActivity(appIntent);
                            }
                        }

                        break;

                    // The same raw id is used for deleteButton in initDownloadedViewHolder, so
                    // this case is the delete button; it asks for confirmation with dialog type 2.
                    case 2131231507:

                        NdWrapAnalytics.onEvent(mCtx, 182078);

                        showDialog(mCtx.getString(R.string.os_download_finished_hint_delete_file), 2, task);

                        break;

                    default:
                        break;
                }
            }
        }

    }

    /**
     * Rebuilds the four parallel theme lists from the finished section. Themes without an existing
     * file are skipped for all four lists at once, which keeps their indexes aligned.
     */
    private void prepareThemes() {
        names.clear();
        resIDS.clear();
        icons.clear();
        containThemes.clear();

        for (Task<?, ?> task : mDownloadedList) {

            if (task instanceof OtherTask.ThemeTask) {
                ThemeTaskInfo taskInfo = (ThemeTaskInfo) task.getInfo();

                File file = taskInfo.getFileName();

                if (file == null || !file.exists()) {
                    continue;
                }

                names.add(taskInfo.getName());

                resIDS.add(Integer.valueOf(taskInfo.getResId()));

                // Replaces the file's extension with ResourceUtility.img; for example
                // "/d/t/abc.zip" becomes "/d/t/abc" followed by that suffix.
                icons.add(file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf(".")) + ResourceUtility.img);

                // The preview URL is built from the theme's resource id.
                containThemes.add(UrlManager.getThemePreViewUrl(String.valueOf(taskInfo.getResId())));

            }
        }
    }

    /**
     * Called whenever a finished task's file is gone: deletes the record, removes its row, shows a
     * toast and fires event 1003 so the list is rebuilt.
     */
    private void showNoResTip(Task task) {

        TaskHelper.delete(task.getInfo());
        mList.remove(task);

        ToastUtil.showToast(mCtx, R.string.manage_no_fount_file);

        SystemEvent.fireEvent(1003);
    }

    /**
     * Each view lookup happens once per inflation; getView then reuses the holder through the
     * view's tag.
     */
    private DownloadingViewHolder initDownloadingViewHolder(View convertView) {

        DownloadingViewHolder holder = null;

        holder = new DownloadingViewHolder();
        holder.nameView = (TextView) convertView.findViewById(R.id.name);
        holder.bar = (ProgressBar) convertView.findViewById(R.id.progress);
        holder.progressTextView = (TextView) convertView.findViewById(R.id.progress_bar_txt);
        holder.speedTextView = (TextView) convertView.findViewById(R.id.speed);
        holder.statusView = ((TextView) convertView.findViewById(R.id.status));
        holder.icon = ((ImageView) convertView.findViewById(R.id.icon));

        holder.menuLayout = convertView.findViewById(R.id.menu_layout);
        holder.deleteButton = (Button) convertView.findViewById(R.id.btDelete);
        holder.detailButton = (Button) convertView.findViewById(R.id.btDetail);

        return holder;
    }

    private EmptyViewHolder initEmptyViewHolder(View convertView) {
        EmptyViewHolder holder = null;
        holder = new EmptyViewHolder();
        holder.tipTextView = (TextView) convertView.findViewById(R.id.tvTip);
        holder.functionTextView = (TextView) convertView.findViewById(R.id.tvAll);
        holder.functionLine = (TextView) convertView.findViewById(R.id.view);
        return holder;
    }

    /**
     * These ids must match the ones that DownloadedViewHolder.onClick switches on.
     */
    private DownloadedViewHolder initDownloadedViewHolder(View convertView) {

        DownloadedViewHolder holder = null;
        holder = new DownloadedViewHolder();
        holder.iconImageView = (ImageView) convertView.findViewById(R.id.icon);
        holder.nameTextView = (TextView) convertView.findViewById(R.id.tvName);
        holder.roundImageView = (ImageView) convertView.findViewById(R.id.ivRound);
        holder.functionTextView = (TextView) convertView.findViewById(R.id.tvAll);
        holder.typeTextView = (TextView) convertView.findViewById(R.id.tvType);

        holder.menuLayout = convertView.findViewById(R.id.menu_layout);
        holder.setButton = (Button) convertView.findViewById(R.id.btSet);
        holder.deleteButton = (Button) convertView.findViewById(2131231507);

        return holder;

    }

    /**
     * Progress observer created in the constructor; releaseDownloadProgressChanged clears it.
     */
    private Event.DownloadProgressChanged mAppObserver;
    /**
     * Tracks which task key has its menu open; both holders toggle it and getView reads it.
     */
    SingleCheckedHelper mCheckHelper;

    /**
     * Set-button listener made on every bind of an expanded finished row, holding that row's task.
     */
    class SetViewOnClickListener implements View.OnClickListener {
        private ImageView myImageView;
        private Task task;

        public SetViewOnClickListener(ImageView image, Task task) {
            myImageView = image;
            this.task = task;
        }

        @Override
        public void onClick(View v) {

            // A task without a file name is treated as missing and removed through showNoResTip.
            if (task.getInfo().getFileName() == null) {
                showNoResTip(task);
            } else {
                if (task instanceof OtherTask.ThemeTask) {

                    NdWrapAnalytics.onEvent(mCtx, 182072);

                    ThemeTaskInfo themeTaskInfo = (ThemeTaskInfo) task.getInfo();

                    // Looks up the theme file by name and resource id with type 2; if no existing
                    // file is found, the task is removed.
                    File themeFile = ResourceUtility.searchFileByResType(themeTaskInfo.getName(), null, null,
                            String.valueOf(themeTaskInfo.getResId()), 2);

                    if (themeFile == null || !themeFile.exists()) {
                        showNoResTip(task);
                    }

                } else if (task instanceof OtherTask.RingTask) {
                } else if (task instanceof OtherTask.PicTask) {

                }
            }

        }
    }

    /**
     * Redraws progress for one task in place. It finds the task's index in mList by key, skipping
     * header markers, and maps it to a child view only when that index is inside the visible
     * range; for example, first visible 3 and index 5 give child 2.
     */
    public void updateView(TaskInfo taskInfo) {
        int startPos = downloadTaskView.getFirstVisiblePosition();
        int endPos = downloadTaskView.getLastVisiblePosition();

        int pos = 0;

        for (Task<?, ?> tempTask : mList) {
            if (!(tempTask instanceof EmptyTask) && tempTask.getInfo().key().equals(taskInfo.key())) {
                break;
            }
            ++pos;
        }

        if ((pos - startPos >= 0) && pos <= endPos) {
            try {
                Task<?, ?> task = mList.get(pos);

                View view = downloadTaskView.getChildAt(pos - startPos);

                // Only downloading rows are patched; headers and finished rows are left as they
                // are.
                if (view.getTag() != null && view.getTag() instanceof DownloadingViewHolder) {
                    DownloadingViewHolder holder = (DownloadingViewHolder) view.getTag();

                    holder.bar.setProgress((int) task.getState().getProgressValue());

                    String currSize = Formatter.formatShortFileSize(mCtx, task.getInfo().getCurrSize());

                    String totalSize = Formatter.formatShortFileSize(mCtx,
                            task.getInfo().getSize() <= 0 ? 0 : task.getInfo().getSize());

                    holder.progressTextView.setText(currSize + "/" + totalSize);

                    String speed = StringUtil.formatFileSize((int) task.getState().getSpeedValue()) + "/s";
                    holder.speedTextView.setText(speed);

                    // Invalidates just this row instead of calling notifyDataSetChanged, so other
                    // rows are not rebound.
                    view.invalidate();

                }
            } catch (Exception e) {
                // Any failure while patching is logged by message only, and the row keeps its old
                // content until the next full bind.
                LogUtil.e(e.getMessage());
            }
        }

    }

    /**
     * Drops the progress observer reference; nothing in this class recreates it after this.
     */
    public void releaseDownloadProgressChanged() {
        mAppObserver = null;
    }
}
