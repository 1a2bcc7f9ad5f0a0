package com.belnevio.android.teltatro.rootinstall;

import android.content.Intent;

import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.pandaspace.download.util.NewTaskExcutor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadFactory;

/**
 * root静默安装
 *
 */
public class RootInstallManager {
    /** 静态对象 */
    private static RootInstallManager mInstance;
    /** 固定队列 */
    private NewTaskExcutor mExcutor;

    /** 安装中列表key, apppackagename_versionCode */
    private Map<String, RootInstallTask> mMap;

    /**
     * 单例
     * @return 管理对象
     */
    public static RootInstallManager getInstance() {
        // Created on first call; later calls return the same object.
        if (mInstance == null) {
            mInstance = new RootInstallManager();
        }

        return mInstance;
    }

    /**
     * 构造函数
     */
    public RootInstallManager() {
        mExcutor = new NewTaskExcutor(new ThreadFactory() {

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r);
            }
        }, "RootInstall", 1);
        mMap = Collections.synchronizedMap(new HashMap<String, RootInstallTask>());
    }

    /**
     * 添加安装任务
     * @param task 任务
     */
    public void append(final RootInstallTask task) {
        // The key is packageName_versionCode, or the lowercased file path without package info; a
        // task with the same key replaces the earlier map entry. The entry goes once the task ends.
        mMap.put(task.key(), task);
        mExcutor.add(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    mMap.remove(task.key());
                }
            }
        });
        // The task is already queued, so a failure to fire the event is only printed and does not
        // undo it.
        try {
            Intent intent = new Intent();
            intent.putExtra("packageName", task.getPackageInfo().packageName);
            SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_INSTALL, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否正在安装中
     * @param appPackageName 软件包名
     * @param versionCode 版本号
     * @return 正在安装中为true, 其他为false
     */
    public boolean isInstalling(String appPackageName, int versionCode) {
        // Builds the same form as RootInstallTask.key(), e.g. package com.a.b with version 12
        // gives com.a.b_12; the match is case-sensitive.
        return (mMap.containsKey(appPackageName + "_" + versionCode));
    }
}
