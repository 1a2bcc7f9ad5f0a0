/*
 * Renders plugin groups and one row per plugin, each row with download and install controls on its
 * status text. A row takes its look from the live download task returned by PluginDownloadHelper
 * when there is one; otherwise it uses a PluginState cached by key in PluginProvider. The
 * StateUIHelper listener fills that cache on every task change and then redraws. Rows whose plugin
 * has installed are removed through deleteRow, which edits the shared groups and childs lists on a
 * later handler turn. setViewDisplay then switches between the list and the empty-state text. The
 * context must be a PluginManagerActivity whose content view is already set.
 */
package com.belnevio.android.teltatro.plugin;

import android.content.Context;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.PlugBean;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.RemoteImage;
import com.belnevio.android.teltatro.plugin.append.PluginDownTask;
import com.belnevio.android.teltatro.plugin.append.PluginDownloadHelper;
import com.belnevio.android.teltatro.plugin.append.PluginProvider;
import com.belnevio.android.teltatro.plugin.append.PluginState;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;
import com.teltatro.sdk.R;

import java.util.List;
import java.util.Map;

public class PluginMangeAdapter extends BaseExpandableListAdapter {
    /**
     * The same instances the activity built; index i here pairs with index i in childs, and
     * deleteRow keeps that pairing.
     */
    List<Map<String, String>> groups;
    List<List<Map<String, PlugBean>>> childs;
    /**
     * On each task change it stores a PluginState under the task key and calls
     * notifyDataSetChanged, which redraws the rows through getChildView.
     */
    private UiHelper.StateUIHelper UIHelper;
    private Context context;
    private final String TAG = "PluginMangeAdapter";
    /**
     * The no-argument Handler binds to the looper of the constructing thread, which is the main
     * thread when the adapter is created in onCreate; deleteRow posts its list edits here.
     */
    private Handler handler = new Handler();

    public PluginMangeAdapter(Context context, List<Map<String, String>> groups,
            List<List<Map<String, PlugBean>>> childs) {
        this.groups = groups;
        this.childs = childs;
        this.context = context;
        // Runs before any row is drawn, so an empty plugin list shows the no-plugin text at once.
        setViewDisplay();
        UIHelper = new UiHelper.StateUIHelper() {
            @Override
            public void onChanged(TaskInfo info, TaskState state) {
                String plugKey = info.key();
                // This cache is what getChildView reads when fetchTask finds no task for the
                // plugin.
                PluginProvider.addPluginTask(plugKey, new PluginState(state));
                PluginMangeAdapter.this.notifyDataSetChanged();
            }
        };
    } 

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childs.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so they shift when rows are deleted; see hasStableIds.
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        String text = groups.get(groupPosition).get("group");
        // A fresh layout is inflated on every call instead of reusing convertView, so each header
        // starts from the layout defaults.
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.plugin_manager_group_layout, null);
        TextView textView = (TextView) layout.findViewById(2131231643);
        textView.setText(text);
        return layout;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        Map<String, PlugBean> map = (Map<String, PlugBean>) getChild(
                groupPosition, childPosition);
        final PlugBean plugBean = map.get("child");
        // A live task takes precedence; the cached PluginState is consulted only when this is
        // null.
        final PluginDownTask task = PluginDownloadHelper.fetchTask(plugBean);
        // Also inflated fresh each time, so every visibility and text below starts from the layout
        // defaults.
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.plugin_manager_layout_row, null);
        TextView appName = (TextView) layout.findViewById(R.id.appName);
        appName.setText(plugBean.name);
        final TextView appDesc = (TextView) layout.findViewById(R.id.appDesc);
        // Reset on every draw because the failure branches switch this text to the error color.
        appDesc.setTextColor(context.getResources().getColor(R.color.text_info_color));
        appDesc.setText(plugBean.desc);
        final ProgressBar download_progress = (ProgressBar) layout
                .findViewById(R.id.download_progress);
        final TextView progressTextView = (TextView) layout
                .findViewById(R.id.appDownFinishedSize);
        // 显示下载提示或下载速度
        final TextView appDownRemainTime = (TextView) layout
                .findViewById(R.id.appDownRemainTime);
        final TextView appStatus = (TextView) layout
                .findViewById(R.id.appStatus);
        ImageView icon = (ImageView) layout.findViewById(R.id.icon);
        
        // Type 5 plugins always use a bundled drawable; all others load their remote logo.
        if (plugBean.type == 5) {
            icon.setImageResource(R.drawable.ic_default_realperson);
        } else {
            loadImage(plugBean.logo, icon, R.drawable.ic_default);
        }
        // The description is hidden by default; only the idle and failure branches show it again.
        appDesc.setVisibility(View.GONE);
        if (task != null) {
            TaskInfo info = task.getInfo();
            TaskState taskState = task.getState();
            int state = taskState.value();
            // A size of zero or below is clamped to 0 before formatting; for example, -1 is shown
            // as a zero size.
            long size = info.getSize() <= 0 ? 0L : info.getSize();
            String sizeStr = Formatter.formatShortFileSize(context, size);
            progressTextView.setText(sizeStr);
            // The cast truncates, so a progress of 42.7 is drawn as 42.
            download_progress.setProgress((int) taskState.getProgressValue());
            // States 11 and 12 show the remaining-time text with a pause action, 14 shows the
            // waiting text with cancel, 13 shows the speed, and any other state gets the idle
            // install look.
            if (state == 11) {
                download_progress.setVisibility(View.VISIBLE);
                progressTextView.setVisibility(View.VISIBLE);
                appDownRemainTime.setVisibility(View.VISIBLE);
                appDownRemainTime.setText(R.string.install_remain_time);
                appStatus.setText(R.string.pause);
            } else if (state == 12) {
                download_progress.setVisibility(View.VISIBLE);
                progressTextView.setVisibility(View.VISIBLE);
                appDownRemainTime.setVisibility(View.VISIBLE);
                appDownRemainTime.setText(R.string.install_remain_time);
                appStatus.setText(R.string.pause);
            } else if (state == 14) {//等待：取消
                appDesc.setVisibility(View.GONE);
                download_progress.setVisibility(View.VISIBLE);
                appDownRemainTime.setVisibility(View.VISIBLE);
                progressTextView.setVisibility(View.VISIBLE);
                appDownRemainTime.setText(R.string.wait_download);
                appStatus.setText(R.string.cancel);
            } else {
                appDownRemainTime.setVisibility(View.VISIBLE);
                download_progress.setVisibility(View.VISIBLE);
                if (state == 12) {
                    appStatus.setText(R.string.pause);
                } else if (state == 13) {
                    // The speed is cast to int, formatted by StringUtil, and suffixed with "/s".
                    String str = StringUtil.formatFileSize((int) taskState.getSpeedValue()) + "/s";
                    appDownRemainTime.setText(str);
                    appStatus.setText(R.string.pause);
                } else {
                    appDesc.setVisibility(View.VISIBLE);
                    download_progress.setVisibility(View.GONE);
                    progressTextView.setVisibility(View.GONE);
                    appDownRemainTime.setVisibility(View.GONE);
                    appStatus.setText(R.string.install);
                }
            }
        } else {
            // Without a live task, the row falls back to the state the listener cached under this
            // plugin's key.
            final String key = plugBean.getKey();
            final PluginState pluginTask = PluginProvider.getPluginTask(key);
            if (pluginTask != null) {
                int state = pluginTask.getState();
                int errorcode = pluginTask.getErrorCode();
                // This branch shows a toast and records the install each time it is drawn, so the
                // cached state is cleared right away.
                if (state == 15) {// 安装成功
                    Toast.makeText(context,
                            plugBean.name + context.getString(R.string.install_finished),
                            Toast.LENGTH_LONG).show();
                    PluginProvider.updateData(context, plugBean, 1);
                    SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_PLUG_DOWNLOAD_FINISH);
                    NdWrapAnalytics.onEvent(context, 182037);
                    PluginProvider.removePluginTask(key);
                    appDesc.setVisibility(View.GONE);
                    download_progress.setVisibility(View.GONE);
                    progressTextView.setVisibility(View.GONE);
                    appDownRemainTime.setVisibility(View.GONE);
                    appStatus.setVisibility(View.GONE);
                    // The row is drawn blank now and is taken out of the lists when the posted
                    // runnable runs.
                    deleteRow(groupPosition, childPosition);
                } else if (state == 16) {// 安装失败
                    appDesc.setTextColor(context.getResources().getColor(
                            R.color.text_net_error_color));
                    appDesc.setText(R.string.install_error);
                    appDesc.setVisibility(View.VISIBLE);
                    download_progress.setVisibility(View.GONE);
                    appDownRemainTime.setVisibility(View.GONE);
                    progressTextView.setVisibility(View.GONE);
                    appStatus.setText(R.string.install_or_retry);
                } else if (state == 14) {
                    appDesc.setVisibility(View.GONE);
                    download_progress.setVisibility(View.VISIBLE);
                    download_progress.setProgress((int) pluginTask.getProgressValue());
                    appDownRemainTime.setVisibility(View.VISIBLE);
                    progressTextView.setVisibility(View.VISIBLE);
                    appDownRemainTime.setText(R.string.wait_download);
                    appStatus.setText(R.string.cancel);
                } else {
                    // A negative error code in any other state is drawn the same way as state 16:
                    // error text plus a retry action.
                    if (errorcode < 0) {  // 未知错误
                        appDesc.setTextColor(context.getResources().getColor(
                                R.color.text_net_error_color));
                        appDesc.setText(R.string.install_error);
                        appDesc.setVisibility(View.VISIBLE);
                        download_progress.setVisibility(View.GONE);
                        appDownRemainTime.setVisibility(View.GONE);
                        progressTextView.setVisibility(View.GONE);
                        appStatus.setText(R.string.install_or_retry);
                    } else {              // 什么都没做状态
                        appDesc.setVisibility(View.VISIBLE);
                        download_progress.setVisibility(View.GONE);
                        progressTextView.setVisibility(View.GONE);
                        appDownRemainTime.setVisibility(View.GONE);
                        appStatus.setText(R.string.install);
                    }
                }
            } else {
                // No task and no cached state: the plugin has not been touched, so offer a plain
                // install.
                appDesc.setVisibility(View.VISIBLE);
                download_progress.setVisibility(View.GONE);
                progressTextView.setVisibility(View.GONE);
                appDownRemainTime.setVisibility(View.GONE);
                appStatus.setText(R.string.install);
            }
        }
        // The task and plugBean are the ones seen when the row was drawn; the click acts on them,
        // not on a fresh lookup.
        appStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before any branch, so offline nothing happens, not even installing a
                // plugin that is already downloaded.
                if (!TelephoneUtil.isNetworkAvailable(Teltatro.getContext())) {
                    ToastUtil.showToast(Teltatro.getContext(), Teltatro.getContext().getString(
                            R.string.network_unavailable));
                    return;
                }
                if (task != null) {// 已经在下载队列
                    int state = task.getState().value();
                    // State 14 re-adds the plugin, 16 retries, and any other state stops the task.
                    // The labels change here without waiting for the listener.
                    if (state == 14) {
                        PluginDownloadHelper.add(context, plugBean); // 等待取消
                        appStatus.setText(R.string.pause);
                        appDownRemainTime.setText(R.string.install_remain_time);
                    } else if (state == 16) {
                        PluginDownloadHelper.retry(plugBean);// 重试
                        appStatus.setText(R.string.downloading);
                    } else {
                        PluginDownloadHelper.stop(task.getInfo());// 暂停
                        appStatus.setText(R.string.stop);
                        appDownRemainTime.setText(R.string.wait_download);
                    }
                } else {
                    // For installFlag 2, scanPlugin returning 1 installs in place; any other
                    // result falls through and downloads again.
                    if (plugBean.installFlag == 2) {// 未安装但已下载
                        int ret = PluginProvider.scanPlugin(plugBean);
                        if (ret == 1) {
                            Toast.makeText(context,
                                    plugBean.name + context.getString(R.string.install_finished),
                                    Toast.LENGTH_LONG).show();
                            PluginProvider.updateData(context, plugBean, 1);
                            SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_PLUG_DOWNLOAD);
                            // 执行完此步骤，需要立即刷新列表，数据取自插件列表界面的数据
                            deleteRow(groupPosition, childPosition);
                            return;
                        }// 下载后的未安装插件校验文件出错，需要重新下载
                    }
                    // The install flag is set to 0 before the download is queued.
                    PluginProvider.updateData(context, plugBean, 0);
                    PluginDownloadHelper.add(context, plugBean);// 下载
                    // 分享插件下载开始统计
                    if (plugBean.identifier.equals("com.assistant.mobile.plugin.freeshare")) {
                        NdWrapAnalytics.onEvent(context, 190028);
                    }
                }
            }
        });
        return layout;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads the live list, so counts drop after deleteRow has run.
        return childs.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are positions that change as rows and groups are removed.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; the only click handling is the listener on each row's status
        // text.
        return false;
    }

    private void loadImage(String url, ImageView iv, int defaultImg) 
    {
        // A null or empty URL sets the default drawable directly; otherwise the default is handed
        // to PandaImageHelper along with a square-cornered RemoteImage.
        if (!StringUtil.isNullOrEmpty(url))
        {
            RemoteImage r = RemoteImage.getRemoteImage(url);
            r.setRoundCorner(false);
            PandaImageHelper.load(iv, r, defaultImg);
        }
        else
        {
            iv.setImageResource(defaultImg);
        }
    }
    
    /**
     * Runs on the handler so the lists change on the main thread after the current getChildView
     * has returned. The row at the given positions is taken now and located again when the
     * handler runs; positions out of range, or a row no longer listed, make this only a redraw.
     */
    private void deleteRow(final int groupPosition, final int childPosition) 
    {
        // The range check keeps an out-of-range position from throwing here; the row becomes null
        // and the runnable only redraws.
        final Object row = groupPosition < childs.size()
                && childPosition < childs.get(groupPosition).size()
                ? getChild(groupPosition, childPosition) : null;
        // 做UI更新处理，需要在主线程进行
        handler.post(new Runnable() {
            @Override
            public void run() 
            {
                int groupIndex = -1;
                int childIndex = -1;
                // The row is found again by equals, group by group in order, so a row whose
                // position shifted since the post is still found.
                for (int i = 0; row != null && i < childs.size(); i++) 
                {
                    childIndex = childs.get(i).indexOf(row);
                    if (childIndex >= 0) 
                    {
                        groupIndex = i;
                        break;
                    }
                }
                if (groupIndex >= 0) 
                {
                    List<Map<String, PlugBean>> child = childs.get(groupIndex);
                    // The group list is taken out and put back at the same index only if it still
                    // has rows. If it is empty, the header at that index is removed instead, so
                    // groups and childs stay aligned. For example, with [space, other] and one row
                    // left in other, both lists end up holding only the space entry.
                    child.remove(childIndex);
                    childs.remove(groupIndex);
                    if (child.size() > 0) 
                    { // 如果removeRow后child.size <=0则不需要需要显示该列了
                        childs.add(groupIndex, child);
                    } else 
                    {
                        groups.remove(groupIndex);
                    }
                }
                // Called before the redraw so removing the last row switches to the no-plugin
                // text.
                setViewDisplay();
                notifyDataSetChanged();
            }
        });
    }
    
    // 根据childs和groups的列表内容是否为空，设置显示界面
    private void setViewDisplay() 
    {
        // Both lists shrink together in deleteRow, so they reach zero at the same time.
        if (groups.size() == 0 && childs.size() == 0) 
        {
            // 没有插件列表则需要显示没有插件文字界面
            ((PluginManagerActivity)context).findViewById(R.id.expandableListView).setVisibility(View.GONE);
            ((PluginManagerActivity)context).findViewById(R.id.tv_no_plugin).setVisibility(View.VISIBLE);
        } else 
        {
            ((PluginManagerActivity)context).findViewById(R.id.expandableListView).setVisibility(View.VISIBLE);
            ((PluginManagerActivity)context).findViewById(R.id.tv_no_plugin).setVisibility(View.GONE);
        }
    }
}
