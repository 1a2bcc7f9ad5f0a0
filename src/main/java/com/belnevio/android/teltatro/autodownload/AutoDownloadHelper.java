package com.belnevio.android.teltatro.autodownload;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.util.data.AutoInstallUtil;
import com.belnevio.android.teltatro.util.data.FileUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;
import com.belnevio.pandaspace.download.mgr.Enviroment;
import com.belnevio.pandaspace.download.mgr.ITaskStateObserver;
import com.belnevio.pandaspace.download.mgr.TaskUtil;
import com.belnevio.pandaspace.download.task.AppTask;
import com.belnevio.pandaspace.download.task.Task;
import com.belnevio.pandaspace.download.util.NewTaskExcutor;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ThreadFactory;

public class AutoDownloadHelper {
    
    /**
     * 执行安装
     */
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    AppTaskInfo appTaskInfo = (AppTaskInfo) msg.obj;
                    if (appTaskInfo != null) {
                        if (appTaskInfo.getPackageName().equals(mContext.getPackageName())
                                && PreferenceUtil.getInteger(mContext,
                                        "KEY_SOFTUPDATEDIALOG_AUTO", 0) == 1) {
                            File file = appTaskInfo.getFileName();
                            if (file.exists()) {
                                AutoInstallUtil.installPandaspaceUpdate(mContext, file,
                                        appTaskInfo);
                                break;
                            }
                        }
                        File file = appTaskInfo.getFileName();
                        if (file.exists()) {
                            AutoInstallUtil.installApplication(mContext, file, appTaskInfo);
                        }
                    }
                    break;
            }
        }
    };
    
    private NewTaskExcutor mExcutor;
    
    private AutoDownloadProvider mAutoDownloadProvider;
    
    private ITaskStateObserver mTaskStateObserver;

    private Context mContext;
    
    public AutoDownloadHelper(Context context, AutoDownloadProvider autoDownloadProvider) {
        mContext = context;
        mAutoDownloadProvider = autoDownloadProvider;
        
        ThreadFactory factory = new ThreadFactory() {
            
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable);
            }
        };
        
        mExcutor = new NewTaskExcutor(factory, "AutoDownloadHelper", 1);
        
        mTaskStateObserver = new ITaskStateObserver() {
            @Override
            public void update(TaskInfo info, TaskState state) {
                processDownloadResult(info, state);
            }
        };
    }
    
    /**
     * 
     * @param appTaskInfo 添加下载任务
     */
    public int addTask(AppTaskInfo appTaskInfo) {
        int result = 0;

        appTaskInfo.setDownFrom(1);
        AppTask appTask = new AppTask(appTaskInfo);
        
        if (mExcutor.contain(appTask)) {
            result = 2;
        } else {
            appTask.getState().enableUpdateStateCountToMgr(false);
            appTask.getState().setObserver(mTaskStateObserver);
            appTask.setTaskInfoProvider(mAutoDownloadProvider);
            
            AppTaskInfo temp = mAutoDownloadProvider.search(appTaskInfo);
            
            if (temp == null) {
                NdWrapAnalytics.onEvent(mContext, 190104);
                appTask.create();
            } else {
                appTask = new AppTask(temp);
                appTask.getState().enableUpdateStateCountToMgr(false);
                appTask.getState().setObserver(mTaskStateObserver);
                appTask.setTaskInfoProvider(mAutoDownloadProvider);
            }

            mExcutor.add(appTask);
        }

        return result;
    }
    
    /**
     * 停止所有下载
     */
    public int stopAllDownload() {
        ArrayList<Runnable> runList = mExcutor.fetchExecutingTask();
        
        for (Runnable runnable : runList) {
            if (runnable instanceof Task) {
                Task task = (Task) runnable;
                task.stop();
            }
        }
        
        mExcutor.clear();
        
        return -2;
    }
    
    public ArrayList<Runnable> fetchAllTask() {
        return mExcutor.fetchAll();
    }
    
    /**
     * 下载结果处理
     */
    private void processDownloadResult(TaskInfo info, TaskState state) {
        final AppTaskInfo appTaskInfo = (AppTaskInfo) info;
        
        switch (state.value()) {
            case 15:
                // 删除数据库的Task信息
                mAutoDownloadProvider.deleteInstallTask(appTaskInfo.getPackageName());

                // 删除低于当前要升级版本的apk 文件
                deleteLowVersionApp(appTaskInfo.getPackageName(), appTaskInfo.getVersionCode());

                // 处理事件安装
                Intent data = new Intent();
                data.putExtra("info", appTaskInfo);
                data.putExtra("state", state.copy());
                data.putExtra("packageName", appTaskInfo.getPackageName());
                data.putExtra("versionCode", appTaskInfo.getVersionCode());
                data.putExtra("resId", appTaskInfo.getResId());
                data.putExtra("multiple", false);

                SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_AUTO_APP_DOWNLOADED, data);

                break;
            case 16:
                TaskUtil.clearTaskAllFile(info);
                
                // 删除数据库的Task信息
                mAutoDownloadProvider.deleteInstallTask(appTaskInfo.getPackageName());
                
                // 删除数据库的Task信息
                mAutoDownloadProvider.delete(appTaskInfo);
                
                break;
        }
    }
    
    /**
     * 删除下载路径下比当前 下载地址packagename,versioncode 低的应用
     * 
     * @param packageName 应用名称
     * @param versionCode 应用版本号
     */
    private void deleteLowVersionApp(String packageName, int versionCode) {

        File file = new File(Enviroment.apkStroageDir);
        String[] fileNameArray = file.list();

        try {
            for (String fileName : fileNameArray) {
                String[] fileElement = getFilePackagenameAndVersioncode(fileName);
                // 对要下载地址的应用进行比较
                if (fileElement[0].equals(packageName)) {
                    // 要删除的是比当前下载版本低的应用
                    if (Integer.parseInt(fileElement[1]) < versionCode) {
                        deleteTaskAndFile(fileElement[0], Integer.parseInt(fileElement[1]));
                    }
                }
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * 
     * @param fileName 下载目录中的一个apk 文件,如:com.belnevio.petassistant_47.apk
     */
    private String[] getFilePackagenameAndVersioncode(String fileName) {
        // com.belnevio.petassistant_47.apk
        String[] fileElement = new String[] {
                "", "0"
        };
        try {
            String[] packageNameSplit = fileName.split("_");
            String packageName = packageNameSplit[0];
            String versionCode = packageNameSplit[1].split("\\.")[0];
            fileElement[0] = packageName;
            fileElement[1] = versionCode;
        } catch (Exception e) {
        }
        return fileElement;
    }
    
    /**
     * 删除记录
     */
    private void deleteTaskAndFile(String packageName, int cacheVersionCode) {
        AppTaskInfo appTaskInfo = new AppTaskInfo();
        appTaskInfo.setPackageName(packageName);
        appTaskInfo.setVersionCode(cacheVersionCode);
        AppTaskInfo localAppTaskInfo = mAutoDownloadProvider.search(appTaskInfo);
        
        if (localAppTaskInfo != null) {
            mAutoDownloadProvider.delete(localAppTaskInfo);
            FileUtil.delele(Enviroment.apkStroageDir + packageName + "_" + cacheVersionCode
                    + ".apk");
        }
    }
    
    /**
     * 生成HashMap对应的key
     */
    public static String createMapKey(String packageName, int versionCode) {
        return packageName + "_" + String.valueOf(versionCode);
    }
}
