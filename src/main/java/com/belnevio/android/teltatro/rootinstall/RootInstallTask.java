/*
 * Installs one apk through a root shell and reports the outcome through an IInstallCallback. The
 * constructor reads the archive's package info and rejects unreadable files. run first checks the
 * silent-install preferences unless flag 4 is set, then refuses the host app's own package unless
 * flag 2 is set. If the package is already installed it compares signatures, and finally it calls
 * install, which runs pm install and turns the output into an error code. Failures are also
 * reported through ReportForInstall, using task info found among download or auto-download tasks.
 */
package com.belnevio.android.teltatro.rootinstall;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.belnevio.android.teltatro.autodownload.AutoDownloadManager;
import com.belnevio.android.teltatro.download.SpecialAppFroDownloadConfig;
import com.belnevio.android.teltatro.util.business.SignedReader;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.pandaspace.util.jni.RootUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.report.ReportForInstall;
import com.belnevio.pandaspace.download.task.AppTask;
import com.belnevio.pandaspace.download.util.ApplicationUtil;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * root安装任务
 *
 */
public class RootInstallTask implements Runnable {
    /** 上下文 */
    private Context mContext;
    /** apk文件对象 */
    private File mFile;
    /** 安装包的信息 */
    private PackageInfo mPackageInfo;
    /** 安装回调 */
    private IInstallCallback mCallback;
    /** 静默安装标识 */
    private int mFlag = 0;
    
    /** 用于阻塞线程 */
    private CountDownLatch threadLatch;

    /**
     * 构造函数
     * @param context 上下文
     * @param file apk文件对象
     * @param callback 安装回调
     * @throws IllegalArgumentException apk无效时抛出
     */
    public RootInstallTask(Context context, File file, IInstallCallback callback)
            throws IllegalArgumentException {
        mContext = context.getApplicationContext();
        mFile = file;
        mCallback = callback;
        mPackageInfo = ApplicationUtil.getArchiveInfo(mContext, mFile.getAbsolutePath());
        // An unreadable archive is reported with code 12 before the throw, so the callback
        // receives a task whose construction then fails; callers must catch
        // IllegalArgumentException.
        if (mPackageInfo == null) {
            mCallback.onFailed(this, 12);
            throw new IllegalArgumentException("apk is error...");
        }
    }

    /**
     * 构造函数1
     * @param context 上下文
     * @param file apk文件对象
     * @param callback 安装回调
     * @param flag 标识
     * @throws IllegalArgumentException apk无效时抛出
     */
    public RootInstallTask(Context context, File file, IInstallCallback callback, int flag)
            throws IllegalArgumentException {
        this(context, file, callback);
        // The flag is ORed into mFlag; for example RootApkUtil's 6 sets both bit 4 (skip
        // preference check) and bit 2 (allow own package).
        mFlag |= flag;
    }

    /**
     * 获取 安装包的信息 get 方法
     *
     * @return 返回 mPackageInfo
     */
    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    /**
     * 覆盖函数
     */
    @Override
    public void run() {
        // Unless flag 4 is set, installation goes on only when SLIENT_INSTALL is true (its default
        // is whether the phone is rooted) and SLIENT_INSTALL_NOT_REMIND is true. With NOT_REMIND
        // false the callback gets 17 and the thread waits; with silent install off but NOT_REMIND
        // true it gets 13.
        if (!ignoreSlientInstall()) {
            boolean notRemind = PreferenceUtil.getBoolean(mContext, "SLIENT_INSTALL_NOT_REMIND", false);
            boolean autoInstall = PreferenceUtil.getBoolean(mContext, "SLIENT_INSTALL",
                    RootUtil.isPhoneRoot());
            if (autoInstall) {
                if (!notRemind) {
                    mCallback.onFailed(this, 17);
                    // After the wait the run returns without installing.
                    waitDialog();
                    return;
                }
            } else {
                if (notRemind) {
                    mCallback.onFailed(this, 13);
                } else {
                    mCallback.onFailed(this, 17);
                    waitDialog();
                }
                return;
            }
        }
        if (mPackageInfo == null) {
            // With no package info, report data has to come from the file name instead.
            AppTaskInfo info = initTaskInfo(mFile.getName());
            if (info != null) {
                ReportForInstall.reportInstallFailed(info, "apk invaid..");
            }
            mCallback.onFailed(this, 12);
        } else if (!ignorePandaSpaceInstall()
                && mContext.getPackageName().equals(mPackageInfo.packageName)) {
            // Here 13 means the apk has the host app's own package name and flag 2 is not set.
            mCallback.onFailed(this, 13);
        } else {
            if (ApplicationUtil.hasInstalledPackage(mContext,
                    mPackageInfo.packageName)) {
                // An already installed package must carry the same signature as the archive; a
                // mismatch ends the run with 14 and no install attempt.
                SignedReader signedReader = new SignedReader();
                boolean result = signedReader.compareSigned(mContext,
                        mPackageInfo.packageName, mFile.getAbsolutePath());
                if (!result) {
                    mCallback.onFailed(this, 14);
                    return ;
                }
            }
            // install returns 0, 10, 11 or 15, and any nonzero code reaches onFailed unchanged.
            int errorCode = install(mContext, mFile);
            if (errorCode == 0) {
                mCallback.onSuccess(this);
            } else {
                mCallback.onFailed(this, errorCode);
            }
        }
    }

    /**
     * 用于阻止线程，等待授权提示框操作结果
     */
    private void waitDialog() {
        try {
            threadLatch = new CountDownLatch(1);
            // Blocks for at most 15 seconds; an interruption is caught and printed. Because
            // RootInstallManager runs tasks on one thread, queued installs wait behind this one.
            threadLatch.await(15L, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 是否忽略静默安装设置
     * @return 是否忽略静默安装设置
     */
    private boolean ignoreSlientInstall() {
        // Tests bit 4 of mFlag; flag 6 sets it, flag 2 does not.
        return ((mFlag & 4) == 4);        
    }

    /**
     * 是否忽略对自身安装的限制
     * @return 是否忽略对自身安装的限制
     */
    private boolean ignorePandaSpaceInstall() {
        // Tests bit 2 of mFlag, which lets the host app's own package be installed.
        return ((mFlag & 2) == 2);
    }

    /**
     * 开始安装
     * @param context 上下文
     * @param file apk安装文件
     * @return 0-成功, 其他为错误码
     */
    public int install(Context context, File file) {
        int errorCode = 0;
        // SDK版本低于8时不支持
        if (Build.VERSION.SDK_INT < 8) {
            // API levels below 8 get code 11 and no command is run.
            errorCode = 11;
        } else {
            StringBuilder execCommandBuilder = new StringBuilder();
            // -r lets pm replace an existing install of the same package.
            execCommandBuilder.append("pm install -r ");
            // 单引号包裹路径，防止路径中的特殊字符被shell解析
            execCommandBuilder.append("'" + file.getAbsolutePath().replace("'", "'\\''") + "'");

            try {
                // The output lines returned by the root command decide success in parseRootResult.
                String[] result = RootUtil.RootCommand(context, execCommandBuilder.toString());
                errorCode = parseRootResult(result);
                if (errorCode == 0) {
                    handleAfterSuccess();
                } else {
                    // parseRootResult's 1 becomes 10, so callers see 10 for any pm failure and 15
                    // when the root call itself throws.
                    errorCode = 10;
                    handleAfterFailed(result);
                }
            } catch (RootUtil.RootException e) {
                e.printStackTrace();
                errorCode = 15;
                // The exception text is reported as a single output line.
                handleAfterFailed(new String[] {
                    e.toString()
                });
            }
        }
        
        return errorCode;
    }

    /**
     * 安装成功的处理
     */
    private void handleAfterSuccess() {
    }

    /**
     * 安装失败的处理
     */
    private void handleAfterFailed(String[] result) {
        // A failure report is sent only when task info is found for the package; otherwise nothing
        // is reported.
        AppTaskInfo downTask = getAppTaskInfo();
        if (downTask != null) {
            StringBuffer buffer = new StringBuffer();
            if (result == null) {
                buffer.append("unknow exception by root...");
            } else {
                // Each output line is followed by a newline and a carriage return; a null result
                // is replaced by a fixed message.
                for (String res : result) {
                    buffer.append(res);
                    buffer.append("\n\r");
                }
            }

            ReportForInstall.reportInstallFailed(downTask, buffer.toString());
        }
    }

    /**
     * 根据文件名初始化任务信息
     * @param fileName 文件名 格式为：PackageName_VersionCode.apk
     * @return 任务信息
     */
    private AppTaskInfo initTaskInfo(String fileName) {
        AppTaskInfo info = null;
        try {
            // com.example_12.apk gives package com.example and version 12. The split is at the
            // first underscore, so com.my_app_5.apk yields version "app_5", which fails to parse
            // and returns null, as does a name without any underscore.
            fileName = fileName.replace(".apk", "");
            int index = fileName.indexOf("_");
            String packageName = fileName.substring(0, index);
            String versionCode = fileName.substring(index + 1);
            int appVersionCode = Integer.valueOf(versionCode);
            info = new AppTaskInfo();
            info.setPackageName(packageName);
            info.setVersionCode(appVersionCode);
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    /**
     * 获取任务信息
     * @return 任务信息
     */
    private AppTaskInfo getAppTaskInfo() {
        String packageName = mPackageInfo.packageName;
        // The archive's version code goes through SpecialAppFroDownloadConfig.get, and its result
        // is used for both lookups.
        int versionCode = SpecialAppFroDownloadConfig.get(packageName, mPackageInfo.versionCode);

        // A matching download task supplies its info; otherwise a stub holding package and version
        // is passed to AutoDownloadManager and its answer is returned.
        AppTask downTask = TaskHelper.seachAppTask(packageName, versionCode);
        AppTaskInfo info = null;
        if (downTask != null) {
            info = downTask.getInfo();
        } else {
            info = new AppTaskInfo();
            info.setPackageName(packageName);
            info.setVersionCode(versionCode);
            info = AutoDownloadManager.getInstance().searchAutoDownloadTaskInfo(info);
        }

        return info;
    }

    /**
     * 解析root执行返回的结果
     * @param result root执行返回的结果
     * @return 0-成功, 1-失败
     */
    private int parseRootResult(String[] result) {
        int oResult = 1;

        if (result == null) {
            LogUtil.e("RootInstallTask", "unknow exception by root...");
        } else {
            // Success is judged only by the first output line containing "Success"; a null result
            // or any other first line gives 1, and the lines are logged.
            if (result[0] != null && result[0].indexOf("Success") != -1) {
                oResult = 0;
            } else {
                for (String error : result) {
                    LogUtil.e("RootInstallTask", "error:" + error);
                }
            }
        }

        return oResult;
    }

    /**
     * 获取Key
     *
     * @return Key
     */
    public String key() {
        String result = null;
        if (mPackageInfo == null) {
            // Without package info the key is the lowercased absolute path; otherwise it looks
            // like com.example_12, the same form RootInstallManager.isInstalling builds.
            result = mFile.getAbsolutePath().toLowerCase();
        } else {
            result = mPackageInfo.packageName + "_" + mPackageInfo.versionCode;
        }
        return result;
    }

    /**
     * 重回hashcode
     * @return hashcode
     */
    @Override
    public int hashCode() {
        // A constant hash stays consistent with the case-insensitive equals below, because keys
        // that differ only in case still hash alike.
        return 0x2a;
    }

    /**
     * 判断是否相等
     * @param obj 对象
     * @return 相等true, 其他false
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RootInstallTask) {
            // Tasks are equal when their keys match ignoring case, so com.Example_12 equals
            // com.example_12.
            return this.key().equalsIgnoreCase(((RootInstallTask) obj).key());
        }

        return false;
    }

    /**
     * 安装回调接口
     *
     */
    public interface IInstallCallback {
        /**
         * 成功回调
         * @param task 安装任务
         */
        void onSuccess(RootInstallTask task);

        /**
         * 失败回调
         * @param task 安装任务
         * @param errorCode 失败的原因
         */
        void onFailed(RootInstallTask task, int errorCode);
    }
}
