/*
 * Entry points for download task events: start, pause, success and failure. Each event is sent to
 * local run-data records, to analytics events and, for some types, to the server.
 * ReportHelper.getTaskType classifies the task, and -1 ends start, success and failure reporting
 * early; reportPaused skips that check. Server reports go to one shared NewTaskExcutor whose
 * threads are named Statistics, so the network work leaves the caller's thread.
 */
package com.belnevio.pandaspace.download.report;

import android.content.Context;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.autodownload.AutoDownloadManager;
import com.belnevio.android.teltatro.util.business.RunDataCollector;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.CDNInfo;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.util.NewTaskExcutor;

import java.util.HashMap;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;

public class ReportForDownload {
    
    /**
     * Every thread this factory creates gets the name "Statistics", which makes report threads
     * easy to pick out.
     */
    private static ThreadFactory factory = new ThreadFactory() {
        
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "Statistics");
        }
    };
    private static final NewTaskExcutor mExcutor = new NewTaskExcutor(factory, "PdStatisticsUtil", 1);

    /**
     * Only app tasks (type 1) produce an event here. Other recognised types are accepted and do
     * nothing.
     */
    public static void reportStart(TaskInfo taskInfo) {
        final int type = ReportHelper.getTaskType(taskInfo);
        if (-1 == type) {
            return;
        }

        switch (type) {
            case 1 :
                NdWrapAnalytics.onEvent(Teltatro.mCtx, 150153);
                break;
            default :
                break;
        }

    }

    /**
     * Records state 14 without classifying the task, so even unrecognised task types are recorded.
     */
    public static void reportPaused(TaskInfo taskInfo) {
        reportByDataCollecttion(14, 0, taskInfo);
    }

    /**
     * Sends the server report first, then local state 15, then per-type analytics events.
     */
    public static void reportSuccess(TaskInfo taskInfo) {
        final int type = ReportHelper.getTaskType(taskInfo);
        if (-1 == type) {
            return;
        }

        // report to server
        reportSuccessToServer(type, taskInfo);
        // report to data collection
        reportByDataCollecttion(15, 0, taskInfo);
        switch (type) {
            case 1 :
                reportAppSuccessByAnalyticsUtil((AppTaskInfo) taskInfo);
                break;
            case 26 :
                reportBaiduMusicSuccessByAnalyticsUtil();
                break;
            default :
                break;
        }
    }

    /**
     * Records state 16 with the error code. Only app tasks are also queued for a ReportAct11
     * server report.
     */
    public static void reportFailed(int error, TaskInfo taskInfo) {
        final int type = ReportHelper.getTaskType(taskInfo);
        if (-1 == type) {
            return;
        }
        reportByDataCollecttion(16, error, taskInfo);
        switch (type) {
            case 1 :
                reportFailedToServer(error, (AppTaskInfo) taskInfo);
                NdWrapAnalytics.onEvent(Teltatro.mCtx, 150154);
                break;
            case 26 :
                NdWrapAnalytics.onEvent(Teltatro.mCtx, 190021);
                break;
            default :
                break;
        }
    }

    /**
     * A second event fires when the task is also found in the auto-download list.
     */
    private static void reportAppSuccessByAnalyticsUtil(AppTaskInfo taskInfo) {
        NdWrapAnalytics.onEvent(Teltatro.mCtx, 150155);
        if (AutoDownloadManager.getInstance().searchAutoDownloadTaskInfo(taskInfo) != null) {
            NdWrapAnalytics.onEvent(Teltatro.mCtx, 190105);
        }
    }

    private static void reportBaiduMusicSuccessByAnalyticsUtil() {
        NdWrapAnalytics.onEvent(Teltatro.mCtx, 190020);
    }

    /**
     * state is 14, 15 or 16 from the three callers. Without CDN info, speed is sent as 0 and the
     * MD5 as "".
     */
    private static void reportByDataCollecttion(int state, int error, TaskInfo taskInfo) {
        final CDNInfo cdnInfo = taskInfo.getCdnInfo();
        double speed = 0d;
        String cdnMd5 = "";
        if (cdnInfo != null) {
            speed = cdnInfo.speed;
            cdnMd5 = cdnInfo.MD5;
        }
        try {
            RunDataCollector.getInstance().addDownloadRecord(state, taskInfo.getTaskInfoType(),
                    taskInfo.getDownType(), taskInfo.getResId(), taskInfo.getSize(), speed, error, cdnMd5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void reportFailedToServer(int error, AppTaskInfo appTaskInfo) {
        mExcutor.add(new ReportBusiness.ReportAct11(appTaskInfo, error));
    }

    /**
     * The network is checked here on the caller's thread before queueing. The failure path checks
     * inside ReportAct11.run instead.
     */
    private static void reportSuccessToServer(int type, TaskInfo taskInfo) {
        final Context context = Teltatro.getContext();
        if (!TelephoneUtil.isNetworkAvailable(context)) {
            return;
        }
        HashMap<String, String> otherParams = null;
        int from = 0;
        if (1 == type) {
            AppTaskInfo appTaskInfo = (AppTaskInfo) taskInfo;
            final int resId = appTaskInfo.getResId();
            final String packageName = appTaskInfo.getPackageName();
            // resId不为0或packagname不为空时才上报
            if (!ReportHelper.checkParams(resId, packageName)) {
                return;
            }
            // 下载量上报参数多增加了isIncr和idf
            otherParams = new HashMap<String, String>();
            ReportHelper.appendParamsForApp((AppTaskInfo) taskInfo, otherParams);
            from = appTaskInfo.getDownFrom();
        }
        // statisticsType 4 marks a download. Non-app tasks send null extra parameters and a source
        // of 0.
        mExcutor.add(new ReportBusiness.ReportAct101(taskInfo.getResId(), type, 4, taskInfo.getCreateTime(), taskInfo
                .key(), from, otherParams));
    }

}
