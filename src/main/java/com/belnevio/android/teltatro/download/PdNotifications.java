/*
 * Turns download-state events into one status-bar notification. register() attaches
 * DownloadChangedObserver to app events and OtherChangedObserver to ring, theme, picture and
 * data-package events. Each observer maps the event's state code to a type code for notify(),
 * which chooses start, pause, update, finish or installed. Each of these builds its title and text
 * from TaskHelper's live task list. Every post and cancel uses R.string.app_name as the
 * notification ID, so each new post replaces the previous one. The observers store the last app
 * task in the shared static appInfo, and show() reads it to decide whether to post at all.
 */
package com.belnevio.android.teltatro.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.NotificationCompat;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.autodownload.AutoDownloadManager;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.manage.download.DownloadActivity;
import com.belnevio.android.teltatro.provider.ArchiveInfoProvider;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.AppTaskState;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.task.Task;
import com.belnevio.pandaspace.download.util.ApplicationUtil;
import com.teltatro.sdk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知管理器
 */
public class PdNotifications {
    /**
     * Receives the finish and installed summary strings, but only when it is non-null.
     */
    private static INotificationObserver mObserver;
    private static OtherChangedObserver otherObserver = new OtherChangedObserver();
    private static DownloadChangedObserver downloadObserver = new DownloadChangedObserver();;
    /**
     * When true, the five-argument show() neither posts nor cancels. update() does not check this
     * flag.
     */
    public static boolean hideNotify = false;

    /**
     * No notifications appear until this is called. One OtherChangedObserver instance serves all
     * four non-app event types. The call also registers AutoInstall and AutoZipping.
     */
    public static void register(){
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, downloadObserver);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_RING_CHANGE, otherObserver);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_THEME_CHANGE, otherObserver);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_PICTURE_CHANGE, otherObserver);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_DATAPACKAGE_CHANGE, otherObserver);
        AutoInstall.register();
        AutoZipping.register();
    }

    private interface INotificationObserver {
        void notify(String string);
    }

    /**
     * 应用下载状态变化
     */
    private static class DownloadChangedObserver implements SystemEvent.EventListener {
        @Override
        public void onEvent(int evtType, Intent params) {
            if (evtType == SystemEventConst.EVENT_TYPE_APP_CHANGE && params != null) {

                // The task state and info come from the "state" and "info" Serializable extras. If
                // either is missing, the event is ignored.
                AppTaskState state = (AppTaskState) params.getSerializableExtra("state");
                AppTaskInfo info = (AppTaskInfo) params.getSerializableExtra("info");
                if (state != null && info != null) {
                    // The download version is only checked in state 12: version 4 posts no start
                    // notification there.
                    int downloadType = info.getDownloadVersion();
                    boolean isApp = (info instanceof AppTaskInfo);
                    if (isApp) {
                        // Stores the latest app task. show() later uses its package name to look
                        // up auto-download entries.
                        appInfo = info;
                    }
                    switch (state.value()) {
                        // States 11, 14 and 17 don't post their own text. They refresh the summary
                        // through update(), which may cancel the notification.
                        case 11:
                        case 14:
                        case 17:
                            PdNotifications.notify(Teltatro.mCtx, info.getName(), 5);
                            break;

                        case 12:
                            if (downloadType != 4) {
                                PdNotifications.notify(Teltatro.mCtx, info.getName(), 0);
                            }
                            break;

                        case 15:
                            // When the event carries postByResourceApply, only the install check
                            // on the file path runs. No finish notification is posted and no parse
                            // check is made.
                            boolean postByResourceApply = params.getBooleanExtra("postByResourceApply", false);
                            if(postByResourceApply){
                                ApplicationUtil.hasInstalled(Teltatro.mCtx, info.getFileName().getAbsolutePath());
                            }else{
                                // Runs the parse check before posting the finish notification, so
                                // a file that can't be read as a package is reported even though
                                // the notification still appears.
                                checkPackageCompleted(info.getPackageName(), info.getVersionCode(), info.getFileName());
                                PdNotifications.notify(Teltatro.mCtx, info.getName(), 3);
                            }
                            break;

                        case 16:
                            PdNotifications.notify(Teltatro.mCtx, info.getName(), 1);
                            break;

                        case 103:
                            PdNotifications.notify(Teltatro.mCtx, info.getName(), 0);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * 若下载的文件无法解析为安装包，则上报统计事件
         */
        private void checkPackageCompleted(String packageName, int versionCode, File fileName) {
            // Any exception from the archive parse leaves info null, so a throwing parse counts
            // the same as an unparsable file.
            PackageInfo info = null;
            try {
                info = ArchiveInfoProvider.getArchiveInfo(Teltatro.getContext(), fileName.getAbsolutePath());
            } catch (Exception e) {
            }
            if (info == null) {
            	// Builds the key from package name and version code, for example "com.example.app"
            	// and 12 give "com.example.app_12".
            	String key = packageName + "_" + String.valueOf(versionCode);
                NdWrapAnalytics.onEvent(Teltatro.getContext(), 160065, key);
            }
        }
    }

    /**
     * 非应用资源状态变化
     */
    private static class OtherChangedObserver implements SystemEvent.EventListener {
        @Override
        public void onEvent(int evtType, Intent params) {
            // Unlike DownloadChangedObserver, this does not check evtType, so it handles all four
            // event types it is registered for in the same way.
            if (params != null) {
                TaskInfo info = (TaskInfo) params.getSerializableExtra("info");
                TaskState state = (TaskState) params.getSerializableExtra("state");
                if (info != null && state != null) {
                    boolean isApp = (info instanceof AppTaskInfo);
                    if (isApp) {
                        appInfo = (AppTaskInfo)info;
                    }
                    switch (state.value()) {
                        case 11:
                        case 14:
                        case 17:
                            PdNotifications.notify(Teltatro.mCtx, info.getName(), 5);
                            break;

                        case 12:
                            PdNotifications.notify(Teltatro.mCtx, info.getName(), 0);
                            break;

                        case 15:
                            // Plays the audio cue before the finish notification is posted.
                            AudioNotification.audioNotify(Teltatro.mCtx);
                            PdNotifications.notify(Teltatro.mCtx, info.getName(), 3);
                            break;

                        case 16:
                            PdNotifications.notify(Teltatro.mCtx, info.getName(), 1);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Maps type codes to actions: 0 is start, 1 is pause, 5 is update, 3 is finish and 4 is
     * installed. Any other code does nothing.
     */
    private static void notify(Context ctx, String title, int type) {
        switch (type) {
        	case 0:
        		start(ctx, title);
        		break;
        	case 1:
        		pause(ctx, title);
        		break;
        	case 5:
        		update(ctx, title);
        		break;
	        case 3:
	            finish(ctx, title);
	            break;
            case 4:
                installed(ctx, title);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by both observers and show(). It holds whichever app task arrived last, not
     * necessarily the task being announced.
     */
    private static AppTaskInfo appInfo;
    private static void start(Context ctx, String title) {
    	String tickerNotify = ctx.getString(R.string.update_stated);
    	show(ctx, title, tickerNotify, android.R.drawable.stat_sys_download);
    }

    private static void pause(Context ctx, String title) {
    	String tickerNotify = ctx.getString(R.string.download_paused);
    	show(ctx, title, tickerNotify, R.drawable.stat_sys_download_pause);
    }
    
    /**
     * Unlike the other actions, this always uses the plain download icon and skips the
     * auto-download check in show().
     */
    public static void update(Context ctx, String title){
        // show or cancel the notification, depending on how many tasks are left
		NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    	int error = TaskHelper.getErrorTaskCount();
		int downloadingCount = TaskHelper.getWorkingTaskCount();
		// Cancels only when no task is working and no task has errored. A single errored task
		// keeps the notification showing.
		if (downloadingCount < 1 && error == 0){
			doDelete(ctx, mNM);
		}else{
	        try {

	            String contentTitle = getTipTitleString(title);
	            String contentText = getTipContentString(ctx, title);

	            Intent intent = new Intent(ctx, DownloadActivity.class);
	            // FLAG_ACTIVITY_SINGLE_TOP reuses DownloadActivity if it is already on top instead
	            // of stacking a new copy.
	            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, 0);

	            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx);
	            notificationBuilder.setWhen(System.currentTimeMillis());
	            notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
	            notificationBuilder.setAutoCancel(true);
	            notificationBuilder.setContentIntent(contentIntent);
	            notificationBuilder.setContentTitle(contentTitle);
	            notificationBuilder.setContentText(contentText);

	            Notification notification = notificationBuilder.build();
	            mNM.notify(R.string.app_name, notification);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
    }
    private static void finish(Context ctx, String name) {
    	String info = ctx.getString(R.string.download_finished);
    	// The download-done icon exempts this post from the cancel check in the five-argument
    	// show(), so the finish notice stays up after the last task ends.
    	show(ctx, name, info, android.R.drawable.stat_sys_download_done);
    	if(mObserver != null){
    		String str = ctx.getString(R.string.download_msg_view_download_manager)+":"+name;
            mObserver.notify(str);
    	}
    }

    private static void installed(Context ctx, String name){
        String info = ctx.getString(R.string.installed);
        show(ctx, name, info, R.drawable.stat_sys_download_updated);
        if(mObserver != null){
            String str = info+":"+name;
            mObserver.notify(str);
        }
    }
    private static void show(Context ctx, String name, String ticker, int rid){
        try {
            // Posts only when the last app task has no auto-download entry, which keeps
            // auto-downloads quiet. If the lookup throws (for example, appInfo is still null
            // before any app event), the catch posts anyway.
            Object obj  = AutoDownloadManager.getInstance().searchAutoDownloadInfo(appInfo.getPackageName());
            if(obj == null){
                showFromName(ctx,name,ticker,rid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showFromName(ctx,name,ticker,rid);
        }
    }
    
    private static void showFromName(Context ctx, String name, String ticker, int rid){
        String contentTitle = getTipTitleString(name);
        String contentText = getTipContentString(ctx, name);
        if(name != null){
        	// The ticker joins name and state text with no separator, for example "Foo" and the
        	// finished string become "Foo" followed directly by that string.
        	show(ctx, name+ticker, contentTitle, contentText, rid);
        }else{
        	show(ctx, null, contentTitle, contentText, rid);
        }
    }

    private static void show(Context ctx, String tickerText, String contentTitle, String contentText, int rid) {
        if(!hideNotify){
            Intent intent = new Intent(ctx, DownloadActivity.class);
            // Request code 0 with no flags, so every notification opens the same DownloadActivity
            // intent.
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, 0);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setSmallIcon(rid);
            notificationBuilder.setAutoCancel(true);
            if(tickerText != null){
                notificationBuilder.setTicker(tickerText);
            }
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setContentTitle(contentTitle);
            notificationBuilder.setContentText(contentText);

            Notification notification = notificationBuilder.build();
            NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                mNM.notify(R.string.app_name, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This check runs after posting. When no task is working and nothing has errored,
            // the notification is cancelled right after it appears, except the finish notification.
            int error = TaskHelper.getErrorTaskCount();
            int downloadingCount = TaskHelper.getWorkingTaskCount();
            if (downloadingCount < 1 && error == 0 && rid != android.R.drawable.stat_sys_download_done){
                doDelete(ctx, mNM);
            }

        }
    }

    /**
     * 删除添加过的通知
     */
    private static void doDelete(Context ctx, NotificationManager mNM) {

        // Because all posts share this one ID, cancelling removes whatever download notification
        // is showing.
        mNM.cancel(R.string.app_name);
    }

    /**
     * 获取任务显示标题 1.有任务在下载 显示:xx个任务正在下载 2.任务下载完成，显示任务名称
     */
    private static String getTipTitleString(String title) {
        String contentTitle = null;
        // Counts live working tasks. For example, with 3 working tasks the title is "3" plus the
        // loading suffix. With none, it falls back to the given title.
        List<Task<?, ?>> arrayTask = TaskHelper.fetchWorkingTask();
        int downloadingCount = arrayTask.size();

        StringBuffer loadingTitleStr = new StringBuffer();
        if (downloadingCount > 0) {
            loadingTitleStr.append(downloadingCount + Teltatro.getContext().getResources().getString(
                    R.string.download_msg_view_download_manager_notification_title_loading));

        } else {
            loadingTitleStr.append(title);
        }
        contentTitle = loadingTitleStr.toString();

        return contentTitle;
    }

    /**
     * 获取显示信息 错误信息 排队信息 下载信息
     */
    private static String getTipContentString(Context ctx, String title) {
        StringBuffer loadingTitleStr = new StringBuffer();
        List<Task<?, ?>> arrayTask = TaskHelper.fetchWorkingTask();
        int downloadingCount = arrayTask.size();

        // Errors take priority over progress text, but only error codes of tasks still in the
        // working list are collected.
        int errorCount = TaskHelper.getErrorTaskCount();
        if (errorCount > 0) {
            ArrayList<String> msglist = new ArrayList<String>();
            for (int i = 0; i < arrayTask.size(); i++) {
                TaskState state = arrayTask.get(i).getState();
                int errorCode = state.getErrorCode();
                if (errorCode != 0) {
                    msglist.add(DownloadUtility.getErrorStr(errorCode));
                }
            }
            if (msglist.size() > 0) {
                // Compares the first four characters of the most recent error message with those
                // of the generic failure string. If they match, the grouped failure text is shown
                // instead of the single message.
                String topErrorMsg = msglist.get(msglist.size() - 1).substring(0, 4);
                String toperrorMsgTip = Teltatro.getContext().getResources().getString(
                        R.string.down_fail).substring(0, 4);
                if (toperrorMsgTip.equalsIgnoreCase(topErrorMsg)) {
                    loadingTitleStr.append(Teltatro.getContext().getResources().getString(
                            R.string.down_fail_group));
                } else {
                    loadingTitleStr.append(msglist.get(msglist.size() - 1));
                }
            }
        } else {
            // With several working tasks, the last task's name is shown with a "more" suffix. With
            // one, that task's name is shown. With none, the given title is used. The loading
            // suffix is then added in every case.
            if (downloadingCount > 1) {
                loadingTitleStr.append(arrayTask.get(arrayTask.size() - 1).getInfo().getName());
                loadingTitleStr
                        .append(Teltatro.getContext().getResources().getString(
                        R.string.download_bottom_notification_title_loading_more));
            } else if (downloadingCount == 1) {
                loadingTitleStr.append(arrayTask.get(0).getInfo().getName());
            } else {
                loadingTitleStr.append(title);
            }
            loadingTitleStr.append(Teltatro.getContext().getResources().getString(
                    R.string.download_bottom_notification_content_loading));
        }
        String contentText = loadingTitleStr.toString();

        return contentText;
    }
}
