/*
 * Shows the content list of one media tab. The tab id and title come from the launching intent, an
 * AdListView is added into the layout container, and a MediaListAdapter fills it once request is
 * called. The list view and the adapter each get their address from MediaSource.getMediaUrl with
 * the same tab id but different act codes, 2103 and 2104.
 */
package com.belnevio.android.teltatro.media;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.AdListView;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;

/**
 * MediaTabDetailActivity
 */
public class MediaTabDetailActivity extends NdAnalyticsActivity {

    // ListView
    private AdListView mListView;
    // TAB ID
    private String tabId;
    // adapter
    private MediaListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during creation, including one from InitView, is only printed, so the
        // activity can stay open with an empty screen.
        try {
            super.onCreate(savedInstanceState);
            // 布局设置
            setContentView(2130903075);
            // 滚动停留底部是否触发滚动事件
            setIsScrollFinish(true);
            Intent intent = this.getIntent();
            // Without an intent, tabId stays null and InitView still runs with it.
            if (intent != null) {
                // 标题
				ActionBarUtility.initTitle(this, intent.getStringExtra("tabName"));
                // TAB ID
                tabId = intent.getStringExtra("tabId");
            }
            // 初始化view
            InitView();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** Init View method. */
    public void InitView() {
        // 广告对象（这里），列表
        mListView = new AdListView(this, 37, false, true, MediaSource.getMediaUrl(this,2103,tabId));
        LinearLayout pview = (LinearLayout)findViewById(2131230860);
        pview.addView(mListView);

        // 真正的显示模块，显示列表
        adapter = new MediaListAdapter(this, mListView, MediaSource.getMediaUrl(this,2104,tabId), false, null);
        // Loading starts as soon as the view is built, directly from onCreate.
        adapter.request();
    }

}
