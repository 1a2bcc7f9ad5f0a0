package com.belnevio.android.teltatro.activity.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.business.DialogControlBusiness;
import com.belnevio.android.teltatro.download.DownloadUtility;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.ui.ActivityMethodUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.AppTaskState;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.mgr.Enviroment;
import com.belnevio.pandaspace.download.mgr.ITaskStateObserver;
import com.belnevio.pandaspace.download.mgr.TaskUtil;
import com.belnevio.pandaspace.download.task.AppTask;
import com.belnevio.pandaspace.download.util.FileUtils;

import java.io.File;
import java.text.MessageFormat;

public class WaitForDownloadDialog extends Activity implements ITaskStateObserver {

    private SystemAlertDialog.Builder builder;
    
    private View contentView;
    
    private SystemAlertDialog dialog;
    
    private Button positiveButton;
    
    private AppTask task;
    
    private File file;
    
    private String url = null;
    
    private String name = null;
    
    private String versionName = null;
    
    private TextView nameView = null;
    
    private TextView statusView = null;
    
    private ProgressBar bar = null;
    
    private TextView progressTextView = null;
    
    private TextView tipView = null;
    
    private int versioncode;
    
    private int downCount = 0;
    
    private String updateUrl = "http://download.example";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            builder = new SystemAlertDialog.Builder(this);
            contentView = View.inflate(this, R.layout.download_for, null);
            builder.setTitle(R.string.window_title);
            
            // 取安装配置信息
            url = this.getIntent().getStringExtra("URL");
            versionName = this.getIntent().getStringExtra("new_version");
            versioncode = this.getIntent().getIntExtra("versioncode", 0);
            name = this.getIntent().getStringExtra("NAME");
            
            initView();
            file = TaskHelper.getDoneApkFile(getPackageName(), name, versionName,
                    versioncode, 999);
            
            if (FileUtils.exist(file)) {
                file.delete();
            }
            
            PandaSpaceTaskInfo info = new PandaSpaceTaskInfo();
            info.setPackageName(getPackageName());
            info.setResId(999);
            info.setUrl(url);
            info.setVersionCode(versioncode);
            info.setName(getPackageName());
            info.setVersionName(versionName);
            
            AppTaskState state = new AppTaskState();
            state.enableUpdateStateCountToMgr(false);
            state.setObserver(this);
            
            TaskUtil.clearTaskAllFile(info);
            
            task = new AppTask(info, state);
            Thread taskThread = new Thread(task);
            taskThread.start();
            
            builder.setPositiveButton(R.string.task_cancle_ok,
                    new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (task != null) {
                                task.delete(true, true);
                            }
                            WaitForDownloadDialog.this.finish();
                            DialogControlBusiness.closeDialog();
                        }
                    }).setNegativeButton(R.string.task_install_wish_cancel,
                    new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 点击取消按钮，取消下载任务
                            if (task != null) {
                                task.delete(true, true);
                            }
                            WaitForDownloadDialog.this.finish();
                            DialogControlBusiness.closeDialog();
                        }
                    });
            builder.setCancelable(false);
            builder.setView(contentView);
            dialog = builder.create();
            dialog.show();
            if (null != dialog) {
                positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setVisibility(View.GONE);
            }
            ActivityMethodUtil.createHideInputMethod(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void closeDialog() {
        if (task != null) {
            task.delete(true, true);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        this.finish();
        DialogControlBusiness.closeDialog();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            closeDialog();
            return true;
        }
        return false;
    }
    
    private void initView() {
        nameView = (TextView) contentView.findViewById(R.id.name);
        nameView.setSingleLine();
        nameView.setText(R.string.zh_down_text);
        
        statusView = (TextView) contentView.findViewById(R.id.status);
        statusView.setTextColor(Color.RED);
        statusView.setVisibility(View.GONE);
        bar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
        bar.setProgress(0);
        tipView = (TextView) contentView.findViewById(R.id.source);
        tipView.setVisibility(View.GONE);
        progressTextView = (TextView) contentView.findViewById(R.id.progresstext);
        progressTextView.setText(StringUtil.parseLongToKbOrMb(0L, 0) + " / "
                + StringUtil.parseLongToKbOrMb(0L, 0));
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void update(TaskInfo taskInfo, final TaskState state) {
        final AppTaskState appState = (AppTaskState) state;
        final AppTaskInfo info = (AppTaskInfo) taskInfo;
        statusView.post(new Runnable() {
            @Override
            public void run() {
                switch (appState.value()) {
                    case 13:
                        tipView.setVisibility(View.GONE);
                        bar.setProgress(((int) appState.getProgressValue()));
                        String downloadProgress = Formatter.formatFileSize(
                                statusView.getContext(), appState.getCurrSize());
                        String totalProgress = Formatter.formatFileSize(statusView.getContext(),
                                appState.getTotalSize());
                        progressTextView.setText(downloadProgress + "/" + totalProgress);
                        break;
                    case 15: {// 下载完成
                        tipView.setVisibility(View.VISIBLE);
                        File file = info.getFileName();
                        
                        if (FileUtils.exist(file)) {
                            PackageUtil.installPackageBySystem(WaitForDownloadDialog.this, file);
                        }
                        if (!WaitForDownloadDialog.this.isFinishing()) {
                            finish();
                            DialogControlBusiness.closeDialog();
                        }
                        
                        break;
                    }
                    case 16:// 下载失败
                        tipView.setVisibility(View.VISIBLE);
                        if (appState.getErrorCode() == -14) {
                            if (nameView != null) {
                                nameView.setText(R.string.file_download_tip_2);
                            }
                            bar.setVisibility(View.GONE);
                            tipView.setVisibility(View.GONE);
                            progressTextView.setVisibility(View.GONE);
                            return;
                        } else if (appState.getErrorCode() == -201) {
                            if (downCount < 3) {
                                downCount++;
                                if (nameView != null) {
                                    nameView.setText(R.string.file_download_tip_3);
                                }
                                
                                if (task != null) {
                                    if (file != null && FileUtils.exist(file)) {
                                        file.delete();
                                    }
                                    
                                    if (info != null) {
                                        TaskUtil.clearTaskAllFile(info);
                                    }
                                    Thread taskThread = new Thread(task);
                                    taskThread.start();
                                }
                            } else {
                                if (nameView != null) {
                                    nameView.setText(R.string.file_download_tip_4);
                                    nameView.setSingleLine(false);
                                }
                                bar.setVisibility(View.GONE);
                                tipView.setVisibility(View.GONE);
                                progressTextView.setVisibility(View.GONE);
                                if (positiveButton != null) {
                                    positiveButton.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (nameView != null) {
                                nameView.setText(R.string.file_download_tip_5);
                                nameView.setSingleLine(false);
                            }
                            bar.setVisibility(View.GONE);
                            tipView.setVisibility(View.GONE);
                            progressTextView.setVisibility(View.GONE);
                            if (positiveButton != null) {
                                positiveButton.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    default:
                        break;
                }
                tipView.setText(DownloadUtility.getStateInfo(appState));
            }
        });
    }
    
    class PandaSpaceTaskInfo extends AppTaskInfo {
        @Override
        public String dir() {
            return Enviroment.apkStroageDir;
        }
        
        @Override
        public String key() {
            return MessageFormat.format("{0}_{1}", getPackageName(), String.valueOf(getVersionCode()));
        }
    }
}
