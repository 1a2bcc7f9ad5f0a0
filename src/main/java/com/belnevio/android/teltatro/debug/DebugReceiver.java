/*
 * Runs debug commands when it receives one of the listed broadcast actions. Each action either
 * starts a log search, refreshes or checks domain addresses, starts a MainTaskList job on a new
 * thread, or requests tab data.
 */
package com.belnevio.android.teltatro.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.belnevio.android.teltatro.bean.AdBean;
import com.belnevio.android.teltatro.business.TabBusiness;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.domain.AddressInfoManager;
import com.belnevio.android.teltatro.log.FindLogTask;
import com.belnevio.android.teltatro.main.MainTaskList;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;

import java.util.ArrayList;
import java.util.List;

public class DebugReceiver extends BroadcastReceiver {

	/**
	 * These are the action strings that onReceive handles. They are filled in once, when the class
	 * loads.
	 */
	private static List<String> actionList = new ArrayList<String>();

	static {
		actionList.add("com.belnevio.android.teltatro.debug.find_log");
		actionList.add("com.belnevio.android.teltatro.debug.domain_new_ip");
		actionList.add("com.belnevio.android.teltatro.debug.domain_verify_ip");
		actionList.add("com.belnevio.android.teltatro.debug.copycat");
		actionList.add("com.belnevio.android.teltatro.debug.plugin");
		actionList.add("com.belnevio.android.teltatro.debug.appupdate");
		actionList.add("com.belnevio.android.teltatro.debug.loading");
		
		actionList.add("com.belnevio.android.teltatro.debug.tabview");
	}

	/**
	 * This returns the shared list itself, so if a caller adds to it or removes from it, the
	 * change is seen by every other caller.
	 */
	public static List<String> getActionList() {
		return actionList;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each constant is compared using its own equals, so a null action matches none of the
		// branches, and an action that is not listed does nothing at all.
		String action = intent.getAction();
		if("com.belnevio.android.teltatro.debug.find_log".equals(action)){
			new FindLogTask(context).execute();
		} else if("com.belnevio.android.teltatro.debug.domain_new_ip".equals(action)) {
			AddressInfoManager.getInstance().requestSyncAddressInfo(context);
		} else if("com.belnevio.android.teltatro.debug.domain_verify_ip".equals(action)) {
			AddressInfoManager.getInstance().checkDomain(context);
		} else if("com.belnevio.android.teltatro.debug.copycat".equals(action)) {
			// MainTaskList returns a Runnable, which is run on a new thread so the work stays off
			// onReceive. The Handler is created on the thread that delivered the broadcast.
			new Thread(MainTaskList.getInstance(context).checkCopycatBackground(new Handler())).start();
		} else if("com.belnevio.android.teltatro.debug.plugin".equals(action)) {
			new Thread(MainTaskList.getInstance(context).requestSyncPlugin()).start();
		} else if("com.belnevio.android.teltatro.debug.appupdate".equals(action)) {
			new Thread(MainTaskList.getInstance(context).appUpdate()).start();
		} else if("com.belnevio.android.teltatro.debug.loading".equals(action)) {
			new Thread(MainTaskList.getInstance(context).requestLoading()).start();
		} else if("com.belnevio.android.teltatro.debug.tabview".equals(action)) {
			// The tab request uses request code 222, plus iv=8 and places=43 added after the
			// shared common parameters.
			int act = 222;
			String url = new StringBuilder(String.valueOf(SystemConst.BASE_URL)).append("/softs.ashx?").append(
							JSONUtil.getCommonUrlParam(act)).append("&iv=")
					.append(8).append("&places=").append(43).toString();
			
			// The callback only logs that a response came back, and it ignores the tab list it is
			// given.
			TabBusiness.requestTab(url, new TabBusiness.TabListener() {
				
				@Override
				public void onTabFinish(List<AdBean> tabList) {
					LogUtil.d("TabBusiness", "返回");
					
				}
			});
		}
	}

}
