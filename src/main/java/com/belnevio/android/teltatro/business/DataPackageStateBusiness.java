/*
 * Derives an integer button state for each resource and uses it to drive a ProgressButton.
 * getState calls initState, which looks at the download task found through getTask and, for a
 * DataPackageBean, at whether a matching file exists. initState caches the result in stateMap,
 * keyed by resId. excuteFunciton acts on that state by stopping, queueing or re-adding a task,
 * then redraws the button through setStateText. The cache is emptied whenever a data-package
 * change event is raised, and installZipFileAndDeleteTheFile unzips on a worker thread while
 * reporting each step to messageHandler.
 */
package com.belnevio.android.teltatro.business;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.BaseBean;
import com.belnevio.android.teltatro.bean.DataPackageBean;
import com.belnevio.android.teltatro.bean.ItemType;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.download.ResourceUtility;
import com.belnevio.android.teltatro.manage.cacheclean.util.FileUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.task.Task;
import com.belnevio.pandaspace.download.util.ZipManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DataPackageStateBusiness {

    /**
     * Maps resId to the last computed state. initState overwrites the entry on every getState
     * call, so the map mostly serves the lookup that follows straight after.
     */
    static Map<Integer, Integer> stateMap = new HashMap<Integer, Integer>();

    static {
        // Registered once, during class initialization, so every data-package change event wipes
        // the whole cache.
        SystemEvent.PreEventListener preEventListener = new SystemEvent.PreEventListener() {

            @Override
            public void onPreEvent(int eventType, Intent data) {
                clear();
            }
        };
        SystemEvent.addPreListener(SystemEventConst.EVENT_TYPE_DATAPACKAGE_CHANGE, preEventListener);
    }

    public static void clear() {
        stateMap.clear();
    }

    /**
     * Builds a fresh ResTaskInfo from resId, name and downloadUrl as the search key. Callers treat
     * a null result from getTask as meaning the bean has no task.
     */
    public static TaskInfo getInfo(BaseBean bean) {
        ResTaskInfo taskInfo = new ResTaskInfo();
        taskInfo.setResId(bean.resId);
        taskInfo.setName(bean.name);
        taskInfo.setUrl(bean.downloadUrl);
        return taskInfo;
    }

    public static Task<?, ?> getTask(BaseBean bean) {
        return TaskHelper.seachTask(getInfo(bean));
    }

    /**
     * Padding and compound drawables are reset first so that nothing set for an earlier state
     * carries over. States 1 and 4 show the task's progress, or 0 when no task is found. States 2
     * and 3 set text only for a DataPackageBean, and state 6 or an unknown value leaves the button
     * as just reset.
     */
    private static void setState(BaseBean bean, ProgressButton button, int state) {
        LogUtil.d("TAG", "DataPackageStateBusiness setState()根据参数设置状态文本" + state);
        if (button == null) {
            return;
        }

        button.setPadding(0, 0, 0, 0);
        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        switch (state) {
            case 1: {
                Task<?, ?> task = getTask(bean);
                if (task != null) {
                    button.setProgress(task.getState().getProgressValue());
                } else {
                    button.setProgress(0.0);
                }
                break;
            }
            case 2:
                if (bean instanceof DataPackageBean)
                    button.setText(2131297662);
                break;
            case 3:
                if (bean instanceof DataPackageBean)
                    button.setText(2131297276);
                break;
            case 4: {
                Task<?, ?> task = getTask(bean);
                if (task != null) {
                    button.setProgress(task.getState().getProgressValue());
                } else {
                    button.setProgress(0.0);
                }
                button.setText(2131297102);
                break;
            }
            case 5:
                button.setText(2131297103);
                break;
            case 7:
                button.setText(2131297088);
                break;
            default:
                break;
        }
    }

    /**
     * 根据当前状态执行对应操作，并刷新按钮文本
     * 
     * @param context
     * @param bean
     * @param button
     */
    public static void excuteFunciton(Context context, BaseBean bean, ProgressButton button) {
        int state = DataPackageStateBusiness.getState(bean);
        LogUtil.d("TAG", "根据状态执行不同的任务:excuteFunciton()" + state);
        // States 1 and 7 stop the task, 3 queues a new zip-package download for a DataPackageBean,
        // and 4 and 5 re-add the existing task. State 2 and any other value only refresh the
        // button.
        switch (state) {
            case 1:
            case 7: {
                Task<?, ?> task = getTask(bean);
                if (task != null) {
                    TaskHelper.stop(task.getInfo());
                }
                break;
            }
            case 3:
                if (bean instanceof DataPackageBean)
                    TaskHelper.addDataPackageTask(context, (DataPackageBean) bean, ItemType.ZIPPACKAGE);
                break;
            case 4:
            case 5: {
                Task<?, ?> task = getTask(bean);
                if (task != null) {
                    TaskHelper.add(task);
                }
                break;
            }
            default:
                break;
        }
        // The state is read again instead of reusing the value above, because the action may have
        // changed the task.
        setStateText(bean, button);
    }

    /**
     * 显示状态
     * 
     * @param bean
     * @param button
     */
    public static void setStateText(BaseBean bean, ProgressButton button) {
        int state = DataPackageStateBusiness.getState(bean);
        setState(bean, button, state);
    }

    /**
     * Any exception from initState, such as one caused by a null bean, is swallowed and the method
     * returns 3, the same value as "no task and no file".
     */
    public static int getState(BaseBean bean) {
        try {
            initState(bean);
            if (stateMap.containsKey(bean.resId))
                return stateMap.get(bean.resId);
        } catch (Exception e) {
        }

        return 3;
    }

    public static void initState(BaseBean bean) {

        File targetFile = null;

        // Only a DataPackageBean gets a file lookup, with resource type 5. For any other bean
        // targetFile stays null, so without a task it always maps to 3.
        if (bean instanceof DataPackageBean) {
            targetFile = ResourceUtility.searchFileByResType(bean.name, bean.cateName, bean.versionName, String.valueOf(bean.resId), 5);
        }

        boolean isDownloaded = true;
        if (targetFile == null) {
            isDownloaded = false;
        }

        // 根据下载任务状态值确定按钮状态
        Task<?, ?> task = getTask(bean);
        boolean taskExist = task != null;
        if (taskExist) {
            // Task values map as follows: 14 to 4, 16 to 5, 15 to 2, 11 to 7, and anything else to
            // 1. A task outranks a file on disk, so a bean with a downloaded file and a task at
            // value 14 still gets 4.
            if (14 == task.getState().value()) {
                stateMap.put(bean.resId, 4);
            } else if (task.getState().value() == 16) {
                stateMap.put(bean.resId, 5);
            } else if (task.getState().value() == 15) {
                stateMap.put(bean.resId, 2);
            } else if (task.getState().value() == 11) {
                stateMap.put(bean.resId, 7);
            } else {
                stateMap.put(bean.resId, 1);
            }
        } else {
            if (isDownloaded) {
                stateMap.put(bean.resId, 2);
            } else {
                stateMap.put(bean.resId, 3);
            }
        }
    }

    public static void installZipFileAndDeleteTheFile(final String sourcePath, final String installPath) {

        // Does nothing when either path is null or empty.
        if (!TextUtils.isEmpty(sourcePath) && !TextUtils.isEmpty(installPath)) {

            new Thread() {
                @Override
                public void run() {
                    try {

                        // Message 2 is posted before the unzip, 6 after the source is deleted, and
                        // 8 if an IOException occurs. If the unzip throws, delFile is skipped and
                        // the source file stays.
                        Message msgZip = messageHandler.obtainMessage(2);
                        messageHandler.sendMessage(msgZip);
                        ZipManager.releaseZipToFile(sourcePath, installPath);
                        FileUtil.delFile(sourcePath);
                        Message msgDone = messageHandler.obtainMessage(6);
                        messageHandler.sendMessage(msgDone);
                        super.run();
                    } catch (IOException e) {
                        Message msgZipError = messageHandler.obtainMessage(8);
                        messageHandler.sendMessage(msgZipError);
                        e.printStackTrace();
                    }
                }
            }.start();

        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that initializes this class, so
     * that thread must have a looper. The codes 2, 6 and 8 match those posted by
     * installZipFileAndDeleteTheFile, and only 2 and 6 also send an analytics event.
     */
    public static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    NdWrapAnalytics.onEvent(Teltatro.getContext(), 183010);
                    ToastUtil.showToast(Teltatro.getContext(), 2131297206);
                    break;
                case 6:
                    NdWrapAnalytics.onEvent(Teltatro.getContext(), 183011);
                    ToastUtil.showToast(Teltatro.getContext(), 2131297272);
                    break;
                case 8:
                    ToastUtil.showToast(Teltatro.getContext(), 2131297273);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Serves only as the search key built in getInfo. key() defers to TaskInfo, and dir() returns
     * null.
     */
    public static class ResTaskInfo extends TaskInfo {

        @Override
        public String key() {
            return super.key();
        }

        @Override
        public String dir() {
            return null;
        }
    }

}
