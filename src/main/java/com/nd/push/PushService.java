/*
 * Runs the push channel as an Android service. onCreate publishes the instance in a static field,
 * builds the binder, the notifier and a Communicate object. Each start request then asks for a
 * device token through PGetChannelTokenAct. A successful token triggers setState(CONNECTED), which
 * reports the state with PSubmitChannelStateAct and, on success, starts communicate. Error code
 * -100 in either step waits through ReConnectManagement and retries the same step, and other
 * errors are recorded in StatusManagement. onDestroy stops communicate, tells the reconnect
 * manager to stop retrying, and reports DIS_CONNECT.
 */
package com.nd.push;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.nd.push.action.IActCallback;
import com.nd.push.action.PGetChannelTokenAct;
import com.nd.push.action.PSubmitChannelStateAct;
import com.nd.push.communicate.Communicate;
import com.nd.push.constant.ConstantParam;

import java.util.List;

public class PushService extends Service {

	/**
	 * StatusManagement.broadCastState sends through this field, so broadcasts depend on onCreate
	 * having run first.
	 */
	protected static PushService	ps				= null;

	/**
	 * Cached after the first successful lookup, so later stop calls skip the PackageManager query.
	 */
	private static ServiceInfo		mServiceInfo	= null;

	private static String			action			= "com.nd.push.PUSH_SERVICE";

	private static String			className		= "com.nd.push.PushService";

	/**
	 * Returned by onBind; it is null until onCreate has run iniService.
	 */
	private IPushService.Stub		mBind			= null;

	LocalNotification							ln				= null;

	private int						version			= 1;

	/**
	 * Its retry count is shared by token requests and state submissions, so a success in either
	 * one resets the backoff for both.
	 */
	private ReConnectManagement		reconMgment		= new ReConnectManagement();

	Communicate communicate = null;

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("PushService", "service onBind.......");
		return mBind;
	}

	@Override
	public void onCreate() {
		Log.d("PushService", "service onCreate,current version:" + version);

		iniService();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("PushService", "service onStart.......");
		
		// Every start request, not only the first, sends a new token request.
		getDeviceToken();
		
	}

	@Override
	public void onDestroy() {
		Log.d("PushService", "service onDestroy.......");
		if (communicate != null) {
			// Communicate is exited and interrupted, then dropped, so a later successful CONNECTED
			// submission creates a fresh one.
			communicate.exit();
			
			communicate.interrupt();
			communicate = null;
		}
		if (reconMgment != null) {
			// A retry already waiting in reconnect returns early on its next call instead of
			// running its callback.
			reconMgment.exit();
		}
		// Runs after the teardown above, so its callback only clears the stored token on success.
		setState(StatusManagement.CHANNEL_STATE_DIS_CONNECT);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d("PushService", "service onUnbind.......");
		// Returning false means the system will not call onRebind when clients bind again.
		return false;
	}

	private void iniService() {
		ps = this;
		mBind = new com.nd.push.IPushService.Stub() {
			@Override
			public String getErrorDes() throws RemoteException {
				return StatusManagement.getInstance().getErrDes();
			}
			
			@Override
			public String getDeviceToken() throws RemoteException {
				return StatusManagement.getInstance().getDeviceToken();
			}
		};
		ln = new LocalNotification(this);
		communicate = new Communicate();
	}

	void getDeviceToken() {
		PGetChannelTokenAct act = new PGetChannelTokenAct(this, new IActCallback<String>() {
			@Override
			public void doBack(int errCode, String errDes, String object) {
				// 1: success, -100: retry after a delay
				if (errCode == 1) {
					// The token is stored before the state is submitted, so it can be read once
					// the connection state is reached.
					ConstantParam.token = object;
					reconMgment.reset();// reset inteval time

					PushService.this.setState(StatusManagement.CHANNEL_STATE_CONNECTED);
				} else {
					if (errCode == -100) {
						// reconnect sleeps on the calling thread for the backoff delay, then
						// requests the token again.
						reconMgment.reconnect(new ReConnectManagement.IReConnectBack() {
							@Override
							public void doBack() {
								Log.e("PushService", "recomMgment doback");
								PushService.this.getDeviceToken();
							}
						});

						StatusManagement.getInstance().setStatus(
								StatusManagement.CHANNEL_STATE_ACTION_CONNECT_ERROR, errCode, errDes);

					} else {
						Log.e("PushService", errDes + ":" + errCode);
						StatusManagement.getInstance().setStatus(
								StatusManagement.CHANNEL_STATE_ACTION_CONNECT_ERROR, errCode, errDes);
					}
				}
			}
		});
		act.req();
	}

	void setState(final int state) {
		PSubmitChannelStateAct act = new PSubmitChannelStateAct(PushService.this, state, new IActCallback<Integer>() {

			@Override
			public void doBack(int errCode, final String errDes, final Integer object) {
				// Only a CONNECTED submission can retry or start communicate; for any other state,
				// success just clears the token.
				if (object == StatusManagement.CHANNEL_STATE_CONNECTED) {
					if (errCode == -100) {
						reconMgment.reconnect(new ReConnectManagement.IReConnectBack() {
							@Override
							public void doBack() {
								PushService.this.setState(StatusManagement.CHANNEL_STATE_CONNECTED);
							}
						});
						
						StatusManagement.getInstance().setStatus(
								StatusManagement.CHANNEL_STATE_ACTION_CONNECT_ERROR, errCode, errDes);
					} else if (errCode == 1) {
						if (communicate == null) {
							communicate = new Communicate();
						}
						// communicate is created again here if onDestroy or an earlier step left
						// it null.
						communicate.start();
						reconMgment.reset();
					} else {
						StatusManagement.getInstance().setStatus(
								StatusManagement.CHANNEL_STATE_ACTION_CONNECT_ERROR, errCode, errDes);
					}
	
				} else if (errCode == 1) {
					ConstantParam.token = null;
				}
					
			}
			
		});
		act.req();
	}

	private static void stopPushService(Context ctx, ServiceInfo serviceInfo) {
		Intent intent = new Intent();
		intent.setClassName(serviceInfo.packageName, serviceInfo.name);
		ctx.stopService(intent);
	}

	public static boolean isServiceRunning(Context ctx) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are checked, matched by class name across all
		// packages.
		List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(30);
		if (serviceList == null) {
			isRunning = false;
		} else {
			for (int i = 0; i < serviceList.size(); i++) {
				if (serviceList.get(i).service.getClassName().equals(className) == true) {
					isRunning = true;
					break;
				}
			}
		}
		return isRunning;
	}

	public static void stopPushService(Context ctx) {
		if (mServiceInfo == null) {
			try {
				mServiceInfo = ctx.getPackageManager().getServiceInfo(new ComponentName(ctx, className), 0);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("PushService", "service info not found");
			}
		}
		if (mServiceInfo != null) {
			stopPushService(ctx, mServiceInfo);
		}
	}

	public static PushService getInstance() {
		return ps;
	}
}
