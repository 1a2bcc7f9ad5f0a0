/*
 * Records install outcomes for app tasks. Each path adds a run-data install record, fires
 * analytics events, and starts a new Thread that runs a ReportBusiness reporter. Success sends
 * ReportAct101 with resType 1 and statType 5, so the server reply may trigger a
 * JinjinResultHandler dialog. Failure sends ReportAct7 with the error message. A null task is
 * ignored.
 */
package com.belnevio.pandaspace.download.report;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.autodownload.AutoDownloadProvider;
import com.belnevio.android.teltatro.util.business.RunDataCollector;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.pandaspace.util.jni.RootUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;

import java.util.HashMap;

import org.json.JSONException;

public class ReportForInstall {

    /**
     * Treats the install as a normal system install, not a root install.
     */
    public static void reportInstallSuccess(AppTaskInfo info) {
        reportInstallSuccess(info, false);
    }
    
    public static void reportInstallSuccess(AppTaskInfo info, boolean isRoot) {
        if (info == null) {
            return;
        }
        // 数据采集
        final String installType = isRoot? PackageUtil.INSTALLED_TYPE_ROOT : PackageUtil.INSTALLED_TYPE_SYSTEM;
        try {
            RunDataCollector.getInstance().addInstallRecord( info.getDownType(), installType,
                    info.getPackageName(), "ok");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Root installs fire different events for incremental and full packages. System installs
        // fire a single event.
        if (isRoot) {
            if (info.getTaskType() == AppTaskInfo.TaskType.APP_INCREASE) {
                NdWrapAnalytics.onEvent(Teltatro.mCtx, 150139);
            } else {
                NdWrapAnalytics.onEvent(Teltatro.mCtx, 150135);
            }
        } else {
            NdWrapAnalytics.onEvent(Teltatro.mCtx, 150133);
        }

        if (new AutoDownloadProvider(Teltatro.mCtx).search(info) != null) {
            NdWrapAnalytics.onEvent(Teltatro.mCtx, 190107);
        }

        HashMap<String, String> otherParams = new HashMap<String, String>();
        ReportHelper.appendParamsForApp(info, otherParams);
        // The root flag goes to the server as "1" or "0".
        otherParams.put("root", isRoot? "1":"0");

        // A new thread is started for each report, unlike download reports, which are queued on an
        // executor.
        new Thread(new ReportBusiness.ReportAct101(info.getResId(), 1, 5, 
                info.getCreateTime(), info.key(), info.getDownFrom(), otherParams)).start();
    }

    public static void reportInstallFailed(AppTaskInfo appTaskInfo, String errorMsg) {
        if (appTaskInfo == null) {
            return;
        }
        // 数据采集
        final String installType = RootUtil.isPhoneRoot() ? PackageUtil.INSTALLED_TYPE_ROOT
                : PackageUtil.INSTALLED_TYPE_SYSTEM;
        try {
            RunDataCollector.getInstance().addInstallRecord(appTaskInfo.getDownType(), installType,
                    appTaskInfo.getPackageName(), errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (appTaskInfo.getTaskType() == AppTaskInfo.TaskType.APP_INCREASE) {
            NdWrapAnalytics.onEvent(Teltatro.mCtx, 150140);
        } else {
            NdWrapAnalytics.onEvent(Teltatro.mCtx, 150136);
        }

        new Thread(new ReportBusiness.ReportAct7(appTaskInfo, errorMsg)).start();
    }
}
