/*
 * Binds a list of PlugBean entries to a grid of cells and keeps those cells in step with download,
 * update and delete activity. getView picks one of several layouts for a cell: remote or local
 * icons, a download progress button, "not installed" and "new" marks, a count badge and a delete
 * button. The delete button appears only in delete mode. The constructor registers for system
 * events, initList must run before the grid asks for data, and unregisterSystemEvent undoes the
 * registration. Refreshes and analytics go through mHandler messages: 0 calls
 * notifyDataSetChanged, 1 records an analytics event. Confirmed deletes update the plugin table
 * and remove the plugin's apk file.
 */
package com.belnevio.android.teltatro.slidemenu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.bean.PlugBean;
import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.RemoteImage;
import com.belnevio.android.teltatro.plugin.append.PluginProvider;
import com.belnevio.android.teltatro.plugin.append.PluginState;
import com.belnevio.android.teltatro.util.data.FileUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.widget.GridViewForScrollView;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;
import com.teltatro.sdk.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * 功能说明：下拉菜单页面gridview的adapter
 */
public class SlideGridViewAdapter extends BaseAdapter implements SystemEvent.EventListener
{
    /**
     * Log tag passed to LogUtil in getView and updateData.
     */
    private final String TAG = "SlideGridViewAdapter";
    /** 数据列表 */
    private List<PlugBean> mList;
    /** 上下文信息 */
    private Context mContext;
    /** 标记是否能够删除 */
    private boolean isDelete = false;
    /** GridView */
    private GridViewForScrollView mGridView;
    /**
     * Created on the thread that constructs the adapter, so the Runnable posted from the
     * download-state callback calls notifyDataSetChanged on that thread rather than on the
     * caller's thread.
     */
    private Handler handler = new Handler();
    /**
     * Assigned only in initList; its onChanged records each task's state in PluginProvider, where
     * getView later reads it by key.
     */
    private UiHelper.StateUIHelper UIHelper;
    /**
     * 构造方法 
     */
    public SlideGridViewAdapter(Context ctx, GridViewForScrollView gview)
    {
        // The grid is kept so initList can attach this adapter and the long-press listener to it.
        mContext = ctx;
        mGridView = gview;

        // 将ListView中的ITEM黄色背景移除掉
        mGridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // 添加一些事件
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
        // SystemEvent keeps a reference to this adapter until unregisterSystemEvent removes the
        // same three event types.
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_PLUG_DOWNLOAD, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_PLUG_DOWNLOAD_FINISH, this);
    }

    /**
     * 移除构造方法添加的事件
     */
    public void unregisterSystemEvent()
    {
        // Removes exactly the three listeners added in the constructor.
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_PLUG_DOWNLOAD, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_PLUG_DOWNLOAD_FINISH, this);
    }
    
    /**
     * Must be called before the grid asks for data: until then mList is null and getCount would
     * throw a NullPointerException. The list is kept by reference, so delete() removes items from
     * the caller's own list.
     */
    public void initList(List<PlugBean> list)
    {
        mList = list;

        // 给gridview设置数据适配器
        mGridView.setAdapter(this);

        // 长按事件
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A long press only fires the event when delete mode is off. The mode itself
                // changes only through setDelete, presumably called by whoever handles the event.
                if (!isDelete)
                {
                    fireItemState(true);
                }
                // Returning true consumes the long press, so the grid does not also report a
                // normal item click for it.
                return true;
            }
        });
        
        UIHelper = new UiHelper.StateUIHelper()
        {
            
            @Override
            public void onChanged(TaskInfo task, TaskState state)
            {
                String plugKey = task.key();
                Intent data = new Intent();
                data.putExtra("key", plugKey);

                // The open event is fired only when the main activity is showing and the state
                // value is 15 (finished). The task state is stored either way.
                if (MainActivity.isShowMainActivity && state.value() == 15) // 下载完毕
                {
                    SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_PLUG_OPEN, data);
                }
                // getView reads this entry on the next refresh, which is why notifyDataSetChanged
                // is posted right after.
                PluginProvider.addPluginTask(plugKey, new PluginState(state));
                handler.post(new Runnable(){
                    
                    @Override
                    public void run()
                    {
                        notifyDataSetChanged();
                    }
                });
            }
        };
    }

    /**
     * 方法描述：数据列表的长度 
     * 方法名：getCount 返回类型：int
     */
    @Override
    public int getCount()
    {
        // The number of cells always equals the current size of mList, including after delete()
        // removes an item.
        return mList.size();
    }
    @Override
    public Object getItem(int position)
    {
        return mList.get(position);
    }
    @Override
    public long getItemId(int position)
    {
        // The position doubles as the item id, so ids are not stable across removals.
        return position;
    }

    /**
     * 方法描述：获取item的view 
     * 方法名：getView
     * 返回类型：View
     * 参数： @param position
     * 参数： @param convertView
     * 参数： @param parent
     * 参数： @return
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        HolderView holder;
        // Recycled views reuse the HolderView stored in their tag, so findViewById runs only when
        // a cell is first inflated.
        if (null == convertView)
        {

            convertView = View.inflate(mContext, 2130903337, null);

            holder = new HolderView();
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.delete = (ImageView) convertView.findViewById(R.id.item_delete);
            holder.num = (TextView) convertView.findViewById(R.id.item_num);
            holder.stateView = (ProgressButton) convertView.findViewById(R.id.state);
            holder.sign = (ImageView) convertView.findViewById(R.id.signflag);
            holder.cover = (ImageView) convertView.findViewById(R.id.cover);
            holder.showPrompt = (ImageView) convertView.findViewById(R.id.show_prompt);

            convertView.setTag(holder);
        }
        else
        {
            holder = (HolderView) convertView.getTag();
        }

        final PlugBean pb = mList.get(position);
        holder.title.setText(pb.name);
        // A recycled cell may still show another plugin's progress, so the button is reset and
        // hidden before this entry's state is applied.
        holder.stateView.resetButton();
        holder.stateView.setVisibility(View.GONE);
        holder.stateView.setTag(pb.resId);

        // 更新按钮
        if (pb.classifyId == 5)
        {
            // Entries with classifyId 5 never show delete, cover or sign, even in delete mode.
            // Their icon is loaded from logo when one is set, otherwise the same fallback drawable
            // is used.
            holder.delete.setVisibility(View.GONE);
            holder.cover.setVisibility(View.GONE);
            holder.sign.setVisibility(View.GONE);
            
            if (pb.logo != null)
            {
               RemoteImage r = RemoteImage.getRemoteImage(pb.logo);
               PandaImageHelper.load(holder.iconView, r, 2130838036, true);
            }
            else
            {
                holder.iconView.setImageResource(2130838036);
            }
        }
        else
        {
            // 已安装的应用
            if (pb.plugType == 0)
            {
                // For plugType 0 the icon comes from the local resource id in the bean, not from a
                // logo.
                holder.iconView.setImageResource(pb.iconId);
                holder.delete.setVisibility(View.GONE);
                holder.cover.setVisibility(View.GONE);
                holder.sign.setVisibility(View.GONE);
            }
            // 测试已安装
            else if (pb.type == 5)
            {
                holder.delete.setVisibility(View.GONE);
                holder.cover.setVisibility(View.GONE);
                holder.sign.setVisibility(View.GONE);
                holder.iconView.setImageResource(2130838107);
                
                // The key joins identifier and versionCode. For identifier "x" and version 3 it
                // reads KEY_DEPTH_OPTIMIZE_FIRST_RUN + "x3", so a new version shows the new mark
                // again. An absent key counts as first run.
                boolean isFirstRun = PreferenceUtil.getBoolean(mContext,PreferenceUtil.KEY_DEPTH_OPTIMIZE_FIRST_RUN + pb.identifier+pb.versionCode, true);
                if (isFirstRun)
                {
                    LogUtil.i(TAG, "getView()::dingtou_show_new_mark");
                    holder.sign.setImageResource(2130838116);
                    holder.sign.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // 状态处理 下载进度监听 
                String key = pb.getKey();
                // A non-null state means a download is tracked for this key, and its progress
                // drives the visible button.
                PluginState taskState =  PluginProvider.getPluginTask(key);
                if (taskState != null)
                {
                    int state = taskState.getState();
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setProgressOnly((int)taskState.getProgressValue());
                    if (state == 15) // 下载完毕
                    {
                        // When a download is finished, binding the cell completes it. The task is
                        // dropped so later binds skip this branch, installFlag is set to 1 and
                        // saved, message 1 records analytics, and the finish event returns through
                        // onEvent as a refresh.
                        PluginProvider.removePluginTask(key);            
                        pb.installFlag = 1;
                        updateData(pb, 1);
                        holder.stateView.setVisibility(View.GONE);
                        mHandler.sendEmptyMessage(1); // 统计下载量
                        SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_PLUG_DOWNLOAD_FINISH);
                        
                    }
                }
                else
                {
                    holder.stateView.setVisibility(View.GONE);
                }

                // 插件的处理
                if (pb.installFlag == 0)
                {
                    // Not-installed plugins (installFlag 0) get a cover over the icon and a sign
                    // image.
                    holder.cover.setVisibility(View.VISIBLE);
                    holder.sign.setImageResource(2130838112);
                    holder.sign.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Default false: an installed plugin that has never been run shows the new
                    // mark until the preference is set elsewhere.
                    boolean isRun = PreferenceUtil.getBoolean(mContext, PreferenceUtil.KEY_PLUG_FIRST_RUN + pb.identifier, false);
                    if (!isRun)
                    {
                        holder.sign.setImageResource(2130838116);
                        holder.sign.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.sign.setVisibility(View.GONE);
                    }
                    holder.cover.setVisibility(View.GONE);
                }
               
                
                // 图标处理
                if (pb.logo != null)
                {
                   RemoteImage r = RemoteImage.getRemoteImage(pb.logo);
                   PandaImageHelper.load(holder.iconView, r, 2130838036, true);
                }
                else
                {
                    holder.iconView.setImageResource(2130838036);
                }

                // Only this branch follows isDelete, so the delete button can appear only for
                // downloadable plugins.
                if (isDelete)
                {
                    holder.delete.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.delete.setVisibility(View.GONE);
                }
            }
        }
        // The badge shows only positive counts, such as the update count written by updateNum.
        if (pb.num > 0)
        {
            holder.num.setVisibility(View.VISIBLE);
            holder.num.setText(String.valueOf(pb.num));
        }
        else
        {
            holder.num.setVisibility(View.GONE);
        }
        if (pb.isShowPrompt)
        {
            holder.showPrompt.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.showPrompt.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind so a recycled cell's delete button acts on the
        // entry currently shown.
        holder.delete.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                deleteDialog(v, pb);
            }
        });

        return convertView;

    }

    /**
     * Caches the cell's child views, stored as the inflated view's tag.
     */
    class HolderView
    {
        ImageView iconView;
        TextView title;
        ImageView delete;
        TextView num;
        ProgressButton stateView;
        ImageView sign;
        ImageView cover;
        ImageView showPrompt;
    }

    /**
     * 方法描述：删除对话框
     * 方法名：deleteDialog
     * 返回类型：void
     */
    public void deleteDialog(View v, final PlugBean pb)
    {
        // Not cancelable: the dialog closes only through its buttons. Confirming saves installFlag
        // 2, deletes the apk, removes the item from the list and fires the slide-delete-finish
        // event. The negative button does nothing more than close it.
        Dialog dialog = new SystemAlertDialog.Builder(mContext).setInverseBackgroundForced(true).setTitle(2131297943)
                .setMessage(mContext.getString(2131297757, pb.name)).setCancelable(false)
                .setPositiveButton(2131297946, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // 更改安装标志位为2，删除对应的文件，更新数据库
                        updateData(pb, 2);
                        // 更改Gridview界面
                        delete(pb);
                        SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_SLIDE_DELETE_FINISH);
                    }
                }).setNegativeButton(2131297949, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                }).create();
        // The system alert window type lets the dialog appear even when mContext is not an
        // activity. Android requires the system alert window permission for this type.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * Handlers only queue message 0, so every refresh runs on mHandler's thread whichever thread
     * fired the event.
     */
    @Override
    public void onEvent(int eventType, Intent data)
    {
        if (eventType == SystemEventConst.EVENT_TYPE_UPGRADE)
        {
            // The count is written into the bean before the refresh so the next getView shows the
            // new badge.
            updateNum();
            mHandler.sendEmptyMessage(0);
        }
        else if (eventType == SystemEventConst.EVENT_TYPE_PLUG_DOWNLOAD_FINISH)
        {
            mHandler.sendEmptyMessage(0);
        }
        else if (eventType == SystemEventConst.EVENT_TYPE_SYNCAUTOCLOUND)
        {
            setShowPrompt(2131297756, true);
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 设置是否显示提示符
     */
    public void setShowPrompt(int tagId, boolean isShowPrompt)
    {
        // Only the first entry with a matching tagId is changed. The refresh is queued even when
        // nothing matches.
        for (int i = 0; i < mList.size(); i++)
        {
            PlugBean pb = mList.get(i);
            if (pb.tagId == tagId)
            {
                pb.isShowPrompt = isShowPrompt;
                break;
            }
        }
        mHandler.sendEmptyMessage(0);
    }

    /**
     * update按钮的更新数量
     */
    public void updateNum()
    {
        if (mList != null)
        {
            // Only the first entry whose tagId matches receives the count. With a null list
            // nothing happens and no refresh is queued here.
            int updateCount = InstalledAppUpdate.getSize();
            for (int i = 0; i < mList.size(); i++)
            {
                PlugBean pb = mList.get(i);
                if (pb.tagId == 2131296886)
                {
                    pb.num = updateCount;
                    break;
                }
            }
        }
    }

    /**
     * 方法描述：设置删除按钮 
     * 方法名：setDelete
     * 返回类型：void
     * 参数： @param isDelete
     */
    public void setDelete(boolean isDelete)
    {
        // A refresh is queued only when the mode actually changes, so repeated calls with the same
        // value cost nothing.
        if (this.isDelete != isDelete)
        {
            this.isDelete = isDelete;
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 方法描述：点击的时候发出事件 
     * 方法名：fireItemState
     * 返回类型：void
     * 参数： @param isLongClic
     */
    public static void fireItemState(boolean isLongClic)
    {
        // Static, so any caller can request delete mode without holding the adapter. The flag
        // travels as the "isDelete" extra.
        Intent data = new Intent();
        data.putExtra("isDelete", isLongClic);
        SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_PLUG_LONGCLICK, data);
    }

    /**
     * 更新数据，并更改安装标志，删除指定的apk
     */
    public void updateData(PlugBean pb, int flag)
    {
        LogUtil.i(TAG, "updateData():: packageName = " + pb.identifier);
        if (pb != null)
        {
            // The bean is updated in memory first, then the plugin_table row matching both
            // pluginId and versionCode gets the same installFlag.
            pb.installFlag = flag;

            // 更改数据库数据，根据packageName和Version Code;
            Map<String, String> fileds = new HashMap<String, String>();
            Map<String, String> condFields = new HashMap<String, String>();
            fileds.put("installFlag", String.valueOf(flag));
            condFields.put("pluginId", pb.identifier);
            condFields.put("versionCode", String.valueOf(pb.versionCode));
            PluginProvider.update(mContext, "plugin_table", fileds, condFields);

            // 如果安装标识为2，则删除指定的apk
            if (pb.installFlag == 2)
            {
                // Only flag 2 (deleted) removes the apk. Its path is built from the identifier,
                // version and type.
                String pluginApkPath = PlugBean.getPlugStartPath(SystemConst.PLUGIN_FILE, pb.identifier, pb.versionCode, pb.type);

                // 删除指定的apk
                FileUtil.delele(pluginApkPath);
            }
        }

    }

    /**
     * 删除
     */
    public void delete(PlugBean pb)
    {
        if (mList != null)
        {
            // Removing through the iterator avoids a ConcurrentModificationException. Only the
            // first entry with an equal non-null identifier is removed. The toast and refresh
            // happen even if nothing matched.
            Iterator<PlugBean> iterator = mList.iterator();
            while (iterator.hasNext())
            {
                PlugBean pbean = iterator.next();
                if (pbean.identifier != null && pbean.identifier.equals(pb.identifier))
                {
                    iterator.remove();
                    break;
                }
            }
            ToastUtil.showToast(mContext, 2131297832);
            mHandler.sendEmptyMessage(0);
        }
    }

    /** 控制刷新界面的handler */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Any message other than 0 or 1 is ignored. The Handler is created without a looper
            // argument, so it uses the looper of the thread that builds the adapter.
            switch (msg.what)
            {
                case 0:
                    SlideGridViewAdapter.this.notifyDataSetChanged();
                    break;
                case 1:
                    NdWrapAnalytics.onEvent(mContext, 182037);
                    break;
            }
        }
    };
}
