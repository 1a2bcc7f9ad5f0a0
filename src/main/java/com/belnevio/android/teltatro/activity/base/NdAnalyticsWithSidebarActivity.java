package com.belnevio.android.teltatro.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.pandaspace.download.mgr.TaskMgr;
import com.belnevio.pandaspace.download.task.Task;

/**
 * 主界面标签页（带侧边栏）的Activity基类。
 * Keeps the counts on the bottom manage button current: the number of apps that can be upgraded
 * (updateManageBtn, on every upgrade event) and the number of unfinished downloads (downloadNum,
 * on every download state change). ActionBarUtility.initManageBtn makes the first call of both.
 * Layouts without the bottom bar simply show neither count.
 */
public class NdAnalyticsWithSidebarActivity extends NdAnalyticsActivity implements SystemEvent.EventListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
	}

	/**
	 * Events may come from the download threads, so the views are updated on the UI thread.
	 */
	@Override
	public void onEvent(int eventType, Intent data) {
		if (eventType == SystemEventConst.EVENT_TYPE_UPGRADE) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateManageBtn();
				}
			});
		} else if (eventType == SystemEventConst.EVENT_TYPE_APP_CHANGE) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					downloadNum();
				}
			});
		}
	}

	/**
	 * 更新管理按钮上可升级应用的数量，为0时不显示
	 */
	public void updateManageBtn() {
		showNum(R.id.bottom_manage_update_num, InstalledAppUpdate.getSize());
	}

	/**
	 * 更新管理按钮上未完成下载任务的数量，为0时不显示
	 */
	public void downloadNum() {
		int count = 0;
		for (Task<?, ?> task : TaskMgr.get().fetchTask()) {
			if (!task.getInfo().done()) {
				count++;
			}
		}
		showNum(R.id.bottom_manage_download_num, count);
	}

	private void showNum(int viewId, int num) {
		TextView numView = (TextView) findViewById(viewId);
		if (numView != null) {
			if (num > 0) {
				numView.setText(String.valueOf(num));
				numView.setVisibility(View.VISIBLE);
			} else {
				numView.setVisibility(View.GONE);
			}
		}
	}
}
