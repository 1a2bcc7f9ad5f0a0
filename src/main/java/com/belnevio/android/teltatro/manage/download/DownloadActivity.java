/*
 * Shows the download task list. onCreate starts the download service if it is not running,
 * inflates the layout and wires the top-bar button. It then builds a DownloadListViewAdapter over
 * the list view and subscribes to four skip-to-main SystemEvent types. Any of those events, or a
 * tap on the top-bar button, finishes the activity. onResume redraws the list, and onDestroy
 * unsubscribes and releases the adapter's download progress listener.
 */
package com.belnevio.android.teltatro.manage.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;

public class DownloadActivity extends NdAnalyticsActivity implements SystemEvent.EventListener {
    DownloadListViewAdapter mAdapter;
    ListView downloadTaskView;
    Button navTipBar;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsScrollFinish(true);
        // 激活下载框架
        if (!DownloadTaskService.isRunning()) {
            DownloadTaskService.startService(this.getApplicationContext());
        }
        setContentView(R.layout.download);
        // initViews must run before initDownloadListView, since the adapter is built with
        // downloadTaskView and would get null otherwise; onDestroy also assumes mAdapter was set
        // here.
        initViews();
        initTopBar();
        initDownloadListView();
        registerSystemEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows each time the activity comes to the foreground.
        if(null != mAdapter){
            mAdapter.notifyDataSetChanged();
        }
        PandaImageHelper.recoveryImage(getWindow().getDecorView());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    void initViews() {
        downloadTaskView = (ListView) this.findViewById(R.id.list);
    }

    void initDownloadListView() {
        mAdapter = new DownloadListViewAdapter(this, downloadTaskView);
    }

    private void initTopBar() {

        navTipBar = (Button) this.findViewById(R.id.btnNavTip);
        navTipBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Subscribes to the same four event types that onEvent checks and onDestroy removes; keep the
     * three places in step, since a type added here but not removed in onDestroy leaves this
     * listener registered after the activity is destroyed.
     */
    private void registerSystemEvent() {
        // 跳转到下载，软件，个人中心的事件
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_SKIPTO_MAINACTIVITY_SOFT, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_SKIPTO_MAINACTIVITY_PERSONAL_THEME, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_SKIPTO_MAINACTIVITY_PERSONAL_PIC, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_SKIPTO_MAINACTIVITY_PERSONAL_RING, this);
    }

    @Override
    public void onEvent(int eventType, Intent data) {
        // The explicit type check keeps the activity open for any other event the listener might
        // be handed.
        if ((eventType == SystemEventConst.EVENT_TYPE_SKIPTO_MAINACTIVITY_SOFT)
                || (eventType == SystemEventConst.EVENT_TYPE_SKIPTO_MAINACTIVITY_PERSONAL_THEME)
                || (eventType == SystemEventConst.EVENT_TYPE_SKIPTO_MAINACTIVITY_PERSONAL_PIC)
                || (eventType == SystemEventConst.EVENT_TYPE_SKIPTO_MAINACTIVITY_PERSONAL_RING)) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除监听器
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_SKIPTO_MAINACTIVITY_SOFT, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_SKIPTO_MAINACTIVITY_PERSONAL_THEME, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_SKIPTO_MAINACTIVITY_PERSONAL_PIC, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_SKIPTO_MAINACTIVITY_PERSONAL_RING, this);
        // 释放下载监听
        mAdapter.releaseDownloadProgressChanged();
    }

}
