package com.belnevio.android.teltatro.download;

import android.content.Intent;

import com.belnevio.android.teltatro.business.DataPackageStateBusiness;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.pandaspace.download.bean.DataPackageTaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;

import java.io.File;

/**
 * 数据包下载完成后自动解压到其安装目录
 */
public class AutoZipping {

    /**
     * SystemEvent keeps listeners through soft references, so this one is held here.
     */
    private static ZipObserver zipObserver = new ZipObserver();

    public static void register() {
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_DATAPACKAGE_CHANGE, zipObserver);
    }

    /**
     * On a finished data package (state 15) the zip is released into its installed path and then
     * deleted. A package without a file or an installed path is left alone.
     */
    private static class ZipObserver implements SystemEvent.EventListener {
        @Override
        public void onEvent(int evtType, Intent params) {
            if (evtType == SystemEventConst.EVENT_TYPE_DATAPACKAGE_CHANGE && params != null) {
                Object info = params.getSerializableExtra("info");
                TaskState state = (TaskState) params.getSerializableExtra("state");
                if (info instanceof DataPackageTaskInfo && state != null && state.value() == 15) {
                    DataPackageTaskInfo dataPackageTaskInfo = (DataPackageTaskInfo) info;
                    File file = dataPackageTaskInfo.getFileName();
                    if (file != null && file.exists() && dataPackageTaskInfo.getInstalledpath() != null) {
                        DataPackageStateBusiness.installZipFileAndDeleteTheFile(file.getAbsolutePath(),
                                dataPackageTaskInfo.getInstalledpath());
                    }
                }
            }
        }
    }
}
