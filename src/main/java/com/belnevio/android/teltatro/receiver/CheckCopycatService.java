/*
 * Handles copycat-check requests from CheckCopycatReceiver and the notification actions, choosing
 * the work by the int "flag" extra. Flag 0 starts signature verification, and its listener stores
 * the results through CheckResultProvider; when the affected package then has state 1, the
 * listener posts to checkHandler to show the copycat notification and fire the completion event.
 * Flag 1 marks a removed package with status 2, flag 3 uninstalls the package and then runs the
 * app action for a bean built from the extras, and flag 4 only clears the notification. The fields
 * carry state from onStart to these later callbacks.
 */
package com.belnevio.android.teltatro.receiver;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.CheckResultBean;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.more.AppCheckedResultAdapter;
import com.belnevio.android.teltatro.more.CheckedCopycatNotify;
import com.belnevio.android.teltatro.provider.CheckResultProvider;
import com.belnevio.android.teltatro.util.business.SignVerifyUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;

import java.util.List;

/**
 * Description : Upon successful installation of copycat detection service.
 */
public class CheckCopycatService extends Service
{
	
	CheckSignVerifyListener checkListener = new CheckSignVerifyListener();
	/**
	 * Loaded for flag 0 and written back by the listener as the fallback when verification returns
	 * a nonzero code.
	 */
	private List<CheckResultBean> unManageAppList = null;
	/**
	 * Filled for flag 3 and read later in the uninstall-finished callback, so a new start can
	 * change it before that callback runs.
	 */
	private AppBean bean = new AppBean();
	/**
	 * Overwritten on each start and read by the listener after verification, so the state it
	 * checks belongs to the package of the most recent start.
	 */
	String packageName = null;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
        if (null == intent)
		{
			/**
			 * An exception has occurred that can only be lost intent
			 * Will have to discharge this service
			 */
			stopSelf();
		}
		else
		{
			Bundle extras = intent.getExtras();
			int flag = extras.getInt("flag");
			packageName = extras.getString("packageName");
			/**
			 * Dispatch on the flag set by the sender
			 */
			if (flag == 0) // Install package
			{
                unManageAppList = CheckResultProvider.getManageList(getApplicationContext());

				SignVerifyUtil.signVerify(getApplicationContext(), checkListener);
			}
			else if (flag == 1) // Uninstall package
			{
				// Only a package with nonzero state is updated; state 0 leaves the table, the
				// notification and the event untouched.
				int state = CheckResultProvider.selectState(getApplicationContext(), packageName);
				if (state != 0)
				{
					CheckResultProvider.updateStatus(getApplicationContext(), packageName, 2);
					// Clear notification
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// The same fixed id is cancelled for flags 1, 3 and 4, so all three clear the
					// one notification.
					nm.cancel(2131297211);
					// Send broadcast
					SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_CHECK_COPYCATAPP_COMPLETE);
					// Run the pending app action, if any, then clear it
					if (AppCheckedResultAdapter.getRemoveBean() != null)
					{
						AppStateBusiness.excuteFunction(getApplicationContext(), AppCheckedResultAdapter.getRemoveBean(), null);
						AppCheckedResultAdapter.clearRemoveBean();
					}
				}
			}
			else if (flag == 3) // The "uninstall the copycat and download real version" has been clicked
			{
				NdWrapAnalytics.onEvent(getApplicationContext(), 160051);
				String appName = intent.getExtras().getString("appName");
				String downloadUrl = intent.getExtras().getString("downloadUrl");
				int resId = intent.getIntExtra("resId", 0);
				bean.downloadUrl = downloadUrl;
				bean.resId = resId;
				bean.identifier = packageName;
				bean.name = appName;
				// Clear notification
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(2131297211);
				PackageUtil.uninstallExWithouDialog(getApplicationContext(), packageName, appName, new PackageUtil.CallBack() {
					@Override
					public void OnStartUninstall(String packageName) {}
					
					@Override
					public void OnFinishUninstall(String packageName) {
						AppStateBusiness.excuteFunction(getApplicationContext(), bean, null);
						
					}
					
					@Override
					public void OnFailUninstall(String packageName) {}
					
					@Override
					public void OnCancelUninstall(String packageName) {}
				});
			}
			else if (flag == 4)
			{
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(2131297211);
			}
			// Runs for every flag once its branch is done, including flag 0, whose verification
			// reports back later through checkListener.
			stopSelf();
		}
	}

	/**
	 * Verify signature inside the class to monitor
	 * 
	 */
	class CheckSignVerifyListener implements SignVerifyUtil.SignVerifyListener
	{

		public void verifyMsg(Message msg)
		{
			Bundle bundle = msg.getData();
			int resultCode = bundle.getInt("Code");
			try
			{
				if (resultCode == 0)
				{
					// With code 0 the bundle's "data" list replaces stored results by package
					// name; any other code writes back the list loaded at start instead.
					List<CheckResultBean> dataList = (List<CheckResultBean>) bundle.getSerializable("data");

					if (null != dataList)
					{
						CheckResultProvider.UpdateDataByPackageName(getApplicationContext(), dataList);
					}
				}
				else
				{
					CheckResultProvider.UpdateDataByPackageName(getApplicationContext(), unManageAppList);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Reads the state after the update above, so it reflects the verification just stored.
			int state = CheckResultProvider.selectState(getApplicationContext(), packageName);
			if (state == 1) // The copycat apps
			{
				checkHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Cheked handler
	 */
	Handler checkHandler = new Handler()
	{
		// The handler is built with the no-argument constructor, so this runs on the thread that
		// created the service, and the notification is shown from there.
		public void handleMessage(android.os.Message msg)
		{
			/**
			 * Make sure the file to download copycat, we principal to issue a copycat notification
			 */
			CheckedCopycatNotify.notifyCopycatTip(getApplicationContext());
			// Notify listeners that the copycat check is complete
			SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_CHECK_COPYCATAPP_COMPLETE);
		};
	};
}
