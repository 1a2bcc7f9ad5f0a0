package com.belnevio.android.teltatro.download;

import android.content.Context;
import android.content.Intent;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;

import java.io.File;

/**
 * 下载完成后自动安装，由设置项 AUTO_INSTALL 控制
 */
public class AutoInstall {

    /**
     * SystemEvent keeps listeners through soft references, so this one is held here.
     */
    private static InstallObserver installObserver = new InstallObserver();

    private static boolean isRegister = false;

    public static void register() {
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, installObserver);
        isRegister = true;
    }

    public static void unregister() {
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, installObserver);
        isRegister = false;
    }

    public static boolean isRegister() {
        return isRegister;
    }

    /**
     * Installs a finished app download (state 15) when auto install is on. Completions posted by
     * a silent install (postByResourceApply) and this app's own update, which its update dialog
     * installs, are skipped.
     */
    private static class InstallObserver implements SystemEvent.EventListener {
        @Override
        public void onEvent(int evtType, Intent params) {
            if (evtType != SystemEventConst.EVENT_TYPE_APP_CHANGE || params == null
                    || params.getBooleanExtra("postByResourceApply", false)) {
                return;
            }
            Object info = params.getSerializableExtra("info");
            TaskState state = (TaskState) params.getSerializableExtra("state");
            if (!(info instanceof AppTaskInfo) || state == null || state.value() != 15) {
                return;
            }
            Context ctx = Teltatro.getContext();
            AppTaskInfo appTaskInfo = (AppTaskInfo) info;
            if (!PreferenceUtil.getBoolean(ctx, "AUTO_INSTALL", PreferenceUtil.DEFAULT_AUTO_INSTALL)
                    || ctx.getPackageName().equals(appTaskInfo.getPackageName())) {
                return;
            }
            File file = appTaskInfo.getFileName();
            if (file != null && file.exists()) {
                PackageUtil.installApplication(ctx, file, appTaskInfo);
            }
        }
    }
}
