/*
 * Provides four concrete download task kinds (theme, picture, ring and data package), each binding
 * AbstractTask to its own info bean and persisting that bean through the matching DataBaseHelper
 * table helper. create, deleteDataBase and updateDataBase turn the helper's result into 0 for
 * success or -2 for failure, while update writes the row and returns 0 whatever the helper
 * reports. Picture and ring tasks also hook postDone to pass the finished file to the media
 * scanner. The ring task also measures the audio length and records completion itself.
 */
package com.belnevio.pandaspace.download.task;

import android.media.MediaPlayer;
import android.net.Uri;

import com.belnevio.android.teltatro.personal.wallpaper.BitmapUtil;
import com.belnevio.pandaspace.download.bean.DataPackageTaskInfo;
import com.belnevio.pandaspace.download.bean.PicTaskInfo;
import com.belnevio.pandaspace.download.bean.RingTaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;
import com.belnevio.pandaspace.download.bean.ThemeTaskInfo;
import com.belnevio.pandaspace.download.mgr.DataBaseHelper;
import com.belnevio.pandaspace.download.mgr.Enviroment;
import com.belnevio.pandaspace.download.report.ReportForDownload;

import java.io.File;

/**
 * 其他资源的任务类
 * 
 */
public class OtherTask {
    /**
     * 主题包的任务类
     * 
     */
    public static class ThemeTask extends AbstractTask<ThemeTaskInfo, TaskState> {

        public ThemeTask(ThemeTaskInfo taskInfo, TaskState taskState) {
            super(taskInfo, taskState);
        }

        @Override
        public int create() {
            // Success only when the helper's insert returns exactly 0; any other value maps to -2,
            // and the other task kinds below follow the same rule.
            return DataBaseHelper.ThemeSqilteHelper.insert(mInfo) == 0 ? 0 : -2;
        }

        @Override
        protected int deleteDataBase() {
            // Succeeds only when exactly one row is reported deleted; zero rows and several rows
            // both give -2.
            return DataBaseHelper.ThemeSqilteHelper.delete(mInfo) == 1 ? 0 : -2;
        }

        @Override
        protected int updateDataBase() {
            // Any positive count of updated rows counts as success, unlike delete, which needs
            // exactly one.
            return DataBaseHelper.ThemeSqilteHelper.update(mInfo) > 0 ? 0 : -2;
        }

        @Override
        public int update() {
            // The helper's result is discarded, so update always returns 0 even when no row
            // changed; updateDataBase is the variant that reports the outcome.
            DataBaseHelper.ThemeSqilteHelper.update(mInfo);
            return 0;
        }
    }

    /**
     * Picture download task; besides persistence, it hands the saved image to the media scanner
     * once the download completes.
     */
    public static class PicTask extends AbstractTask<PicTaskInfo, TaskState> {

        public PicTask(PicTaskInfo taskInfo, TaskState taskState) {
            super(taskInfo, taskState);
        }

        @Override
        public int create() {
            return DataBaseHelper.PictureSqliteHelper.insert(mInfo) == 0 ? 0 : -2;
        }

        @Override
        public String toString() {
            return mInfo.toString();
        }

        @Override
        protected int deleteDataBase() {
            return DataBaseHelper.PictureSqliteHelper.delete(mInfo) == 1 ? 0 : -2;
        }

        @Override
        protected int updateDataBase() {
            return DataBaseHelper.PictureSqliteHelper.update(mInfo) > 0 ? 0 : -2;
        }

        @Override
        public int update() {
            DataBaseHelper.PictureSqliteHelper.update(mInfo);
            return 0;
        }

        @Override
        protected void postDone() {
            super.postDone();
            // Runs after the inherited completion handling and passes the file's absolute path to
            // the media scanner without waiting for the scan.
            BitmapUtil.scanFileAsync(Enviroment.context, mInfo.getFileName().getAbsolutePath());
        }
    }

    /**
     * Ring download task whose completion step also stores the audio duration with its record.
     */
    public static class RingTask extends AbstractTask<RingTaskInfo, TaskState> {

        public RingTask(RingTaskInfo taskInfo, TaskState taskState) {
            super(taskInfo, taskState);
        }

        @Override
        public int create() {
            return DataBaseHelper.RingSqliteHelper.insert(mInfo) == 0 ? 0 : -2;
        }

        @Override
        public String toString() {
            return mInfo.toString();
        }

        @Override
        protected int deleteDataBase() {
            return DataBaseHelper.RingSqliteHelper.delete(mInfo) == 1 ? 0 : -2;
        }

        @Override
        protected int updateDataBase() {
            return DataBaseHelper.RingSqliteHelper.update(mInfo) > 0 ? 0 : -2;
        }

        @Override
        public int update() {
            DataBaseHelper.RingSqliteHelper.update(mInfo);
            return 0;
        }

        @Override
        protected void postDone() {
            // Replaces the inherited completion handling entirely, since super.postDone is not
            // called: it scans the file, measures its duration, marks state 15 with a finish time,
            // writes the row, reports success and then sets state 15.
            File file = mInfo.getFileName();
            int duration = 0;
            try {
                BitmapUtil.scanFileAsync(Enviroment.context, file.getAbsolutePath());
                Uri uri = Uri.parse("file:///" + file.getAbsolutePath());
                // MediaPlayer.create returns null when the file cannot be opened as media;
                // duration then stays 0, as it also does if anything in this block throws.
                MediaPlayer mp = MediaPlayer.create(Enviroment.context, uri);
                if (mp != null) {
                    // getDuration is in milliseconds; release frees the player right after the
                    // value is read.
                    duration = mp.getDuration();
                    mp.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 15: 完成
            mInfo.setDownState(15);
            // The bean is filled in first so that the single write below stores the state, the
            // finish time and the duration together.
            mInfo.setFinishTime(System.currentTimeMillis());
            mInfo.setDuration(duration);

            // Its -2 result is ignored: reporting and the state change go ahead even if no row was
            // updated.
            updateDataBase();

            ReportForDownload.reportSuccess(mInfo);
            updateState(15);
        }
    }

    public static class DataPackageTask extends AbstractTask<DataPackageTaskInfo, TaskState> {

        public DataPackageTask(DataPackageTaskInfo taskInfo, TaskState taskState) {
            super(taskInfo, taskState);
        }

        @Override
        public int create() {
            return DataBaseHelper.DataPackageSqliteHelper.insert(mInfo) == 0 ? 0 : -2;
        }

        @Override
        protected int deleteDataBase() {
            return DataBaseHelper.DataPackageSqliteHelper.delete(mInfo) == 1 ? 0 : -2;
        }

        @Override
        protected int updateDataBase() {
            return DataBaseHelper.DataPackageSqliteHelper.update(mInfo) > 0 ? 0 : -2;
        }

        @Override
        public int update() {
            DataBaseHelper.DataPackageSqliteHelper.update(mInfo);
            return 0;
        }
    }
}
