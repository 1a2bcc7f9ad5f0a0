package com.belnevio.android.teltatro.download;

import android.content.Intent;

import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.download.downloadspeed.DownloadSpeedProvider;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;

/**
 * 下载速度报告：应用下载完成或失败时记录测速数据
 */
public class DownloadSpeedReport {

    /**
     * SystemEvent keeps listeners through soft references, so this one is held here.
     */
    private static SpeedObserver speedObserver = new SpeedObserver();

    public static void register() {
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, speedObserver);
    }

    /**
     * A finished task (15) is recorded with error 0 and a failed one (16) with its error code. The
     * mode is the task's download type. Records from a silent install event are skipped.
     */
    private static class SpeedObserver implements SystemEvent.EventListener {
        @Override
        public void onEvent(int evtType, Intent params) {
            if (evtType != SystemEventConst.EVENT_TYPE_APP_CHANGE || params == null
                    || params.getBooleanExtra("postByResourceApply", false)) {
                return;
            }
            Object info = params.getSerializableExtra("info");
            TaskState state = (TaskState) params.getSerializableExtra("state");
            if (!(info instanceof AppTaskInfo) || state == null) {
                return;
            }
            AppTaskInfo appTaskInfo = (AppTaskInfo) info;
            try {
                if (state.value() == 15) {
                    DownloadSpeedProvider.insertRecord(appTaskInfo, appTaskInfo.getDownType(), 0);
                } else if (state.value() == 16) {
                    DownloadSpeedProvider.insertRecord(appTaskInfo, appTaskInfo.getDownType(),
                            state.getErrorCode());
                }
            } catch (Exception e) {
                // insertRecord throws on a non-numeric network type; the record is then dropped.
                e.printStackTrace();
            }
        }
    }
}
