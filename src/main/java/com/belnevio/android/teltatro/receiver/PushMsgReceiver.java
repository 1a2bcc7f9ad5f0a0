/*
 * Receives the "com.belnevio.android.teltatro" broadcast, whose "data" extra is a JSON object
 * naming a resource. It reads four fields, logs them, and queues the resource for download as a
 * SOFT task, after making sure the download service is running.
 */
package com.belnevio.android.teltatro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnevio.android.teltatro.bean.ItemType;
import com.belnevio.android.teltatro.bean.URLItem;
import com.belnevio.android.teltatro.business.DownLoadUrl;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;
import com.belnevio.pandaspace.download.flow.TaskHelper;

import org.json.JSONObject;

public class PushMsgReceiver extends BroadcastReceiver {
	private URLItem item = null;
	public String actionTag = "";
	public PushMsgReceiver() {
		LogUtil.d("PushMsgReceiver", "PushMsgReceiver()");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			
			LogUtil.d("PushMsgReceiver", "action=" + action);
			
			// Broadcasts with any other action are ignored.
			if (action.equals("com.belnevio.android.teltatro")) {
				String content = intent.getExtras().getString("data");
				LogUtil.d("PushMsgReceiver", content);
				try {
					JSONObject jsOjbect = new JSONObject(content);
					// Each getString throws if its key is missing; the exception is caught below,
					// and nothing is queued.
					String resId = jsOjbect.getString("resId");
					String resType = jsOjbect.getString("resType");
					String platformType = jsOjbect.getString("platformType");
					String appIdentifier = jsOjbect.getString("appIdentifier");
					
					LogUtil.d("PushMsgReceiver", "resId=" + resId);
					LogUtil.d("PushMsgReceiver", "resType=" + resType);
					LogUtil.d("PushMsgReceiver", "platformType=" + platformType);
					LogUtil.d("PushMsgReceiver", "appIdentifier=" + appIdentifier);

					// Only resId affects which URL is queued; platformType and appIdentifier are
					// only logged.
					addInstallList(context, resType, resId);
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addInstallList(Context context, String resType, String resId) {
		// Starts the download service before the task is added, so a running service exists to
		// process it.
		if (!DownloadTaskService.isRunning()) {
			DownloadTaskService.startService(context);
		}
		String url = DownLoadUrl.getUrlByResourceId(resId);
		LogUtil.d("PushMsgReceiver", "url=" + url);
		
		// A null or empty URL from DownLoadUrl queues nothing.
		if (url != null && !url.equals("")) {		
			TaskHelper.addTask(context, url, ItemType.SOFT, true);
		}

	}

}
