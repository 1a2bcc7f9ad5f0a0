/*
 * Serves bound clients that ask for an app, named by its package name, to be updated. Each
 * download call runs on its own thread with a Looper: it listens for the package being installed,
 * registers the client's callback, fetches app details, and then either installs an APK already on
 * disk or queues a download through ThirdUpdateManager. The manager's state changes come back
 * through taskDownloadStateChanged, which turns them into client callbacks and starts installation
 * once a download finishes. A package install, a fetch failure or a download failure ends in
 * quitLooper, which lets that thread finish; notifications are hidden while an update runs and
 * restored afterwards.
 */
package com.nd.android.smartupdate.aidl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.belnevio.android.teltatro.autodownload.AutoDownloadManager;
import com.belnevio.android.teltatro.bean.SoftDetialBean;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.download.PdNotifications;
import com.belnevio.android.teltatro.net.FetchBeanHandler;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.receiver.PackageChangeReceiver;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;
import com.belnevio.pandaspace.download.flow.Event;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.report.ReportForInstall;
import com.belnevio.pandaspace.download.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 更新软件服务
 *
 */
public class UpdateService extends Service {
	
	/**
	 * Holds at most one callback per package name; dispatchCallback uses it to pick which entry of
	 * mCallbackList receives a call.
	 */
	private Map<String, ICallback> mCallbackMap = new HashMap<String, ICallback>();
	private RemoteCallbackList<ICallback> mCallbackList = null;
	/**
	 * Set only when setNotify(false) switched the large-file-without-wifi preference off, so that
	 * setNotify(true) turns it back on only in that case.
	 */
	private boolean mChangeNotWifiSet = false;
	private ThirdUpdateManager mTaskManager = new ThirdUpdateManager();
	/**
	 * Maps each package name to the Looper of its download thread; every access locks the map
	 * because several threads reach it.
	 */
	private Map<String, Looper> mLooperMap = new HashMap<String, Looper>();
	
	interface OnActionCallback {
		public void OnAction(ICallback callback) throws RemoteException;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// init runs here, before any binder call can reach add, and on the service's main thread,
		// so the observer's Handler delivers state changes on the main looper.
		mTaskManager.init(this, taskDownloadStateChanged);
		// 在主线程创建：下载完成的上报(ReportForDownload)在下载线程取它，它的Handler需要Looper
		AutoDownloadManager.getInstance();
	}
	
	/**
	 * @desc 注册回调
	 */
	public synchronized void registerCallback(String packageName, ICallback callback) {
		if(callback != null) {
			if(mCallbackList == null) {
				mCallbackList = new RemoteCallbackList<ICallback>();
			}
			
			// A second registration for the same package unregisters the earlier callback first,
			// so only the newest one receives calls.
			if(mCallbackMap.containsKey(packageName)) {
				
				ICallback existCallback = mCallbackMap.get(packageName);
				if(existCallback != null) {
					mCallbackList.unregister(existCallback);
					mCallbackMap.remove(packageName);
					LogUtil.d("UpdateService", "已经包含回调:" + packageName); 
				}
			}
			
			boolean result = mCallbackList.register(callback);
			// If register fails, the package has no map entry, and later dispatches for it only
			// log that the callback is empty.
			if(result) {
				mCallbackMap.put(packageName, callback);
				LogUtil.d("UpdateService", "注册回调成功" + packageName); 
			} else {
				LogUtil.d("UpdateService", "注册回调失败" + packageName); 
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		LogUtil.d("UpdateService", "更新服务已被关闭");
		try {
			if(mCallbackList != null) {
				// kill unregisters every callback; setting the field to null lets a later
				// registerCallback build a fresh list.
				mCallbackList.kill();
				mCallbackList = null;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void setNotify(boolean enable) {
		if(enable) {
			 PdNotifications.hideNotify = false;
			 SystemEvent.restoreListener();
			 
			 //恢复网络通知设置
			 if(!TelephoneUtil.isWifiEnable(UpdateService.this) && mChangeNotWifiSet) {
				 mChangeNotWifiSet = false;
				 PreferenceUtil.putBoolean(this, "NOTIFY_LARGE_WITHOUT_WIFI", true);
			 }
		} else {
			 PdNotifications.hideNotify = true;
			 SystemEvent.storeListener();
			 //改变网络通知设置
			 if(!TelephoneUtil.isWifiEnable(UpdateService.this) && PreferenceUtil.getBoolean(this, "NOTIFY_LARGE_WITHOUT_WIFI", PreferenceUtil.DEFAULT_NOTIFY_LARGE_FILE_WITHOUT_WIFI)) {
				 mChangeNotWifiSet = true;
				 PreferenceUtil.putBoolean(this, "NOTIFY_LARGE_WITHOUT_WIFI", false);
			 }
		}
	}
	
	
	/**
	 * @desc 分发执行回调
	 */
	private synchronized void dispatchCallback(String packageName, OnActionCallback actionCallback) {
		ICallback callback = mCallbackMap.get(packageName);
		if(callback != null) {
			// beginBroadcast and finishBroadcast must pair, and the method is synchronized because
			// a second beginBroadcast before finishBroadcast throws; exceptions from a single item
			// are swallowed so that the loop always reaches finishBroadcast.
			int N = mCallbackList.beginBroadcast();
            for (int i=0; i < N; i++) {
            	try {
            		ICallback callbackItem = mCallbackList.getBroadcastItem(i);
            		if(callbackItem != null) {
            			// Only the broadcast item equal to the callback stored for this package is
            			// called, so other clients' callbacks are skipped.
            			if(callbackItem.equals(callback)) {
            				actionCallback.OnAction(mCallbackList.getBroadcastItem(i));
            			}
            		}
            	} catch(Exception ex) {
            		
            	}
            }
            mCallbackList.finishBroadcast();
		} else {
			LogUtil.d("UpdateService", "回调为空：" + packageName);
		}
	}
	
	/**
	 * @desc  请求远程数据
	 */
	private void requestData(final String packageName, String url) {
		// Makes sure DownloadTaskService is running before any task is queued below.
		if(!DownloadTaskService.isRunning()) {
			DownloadTaskService.startService(getApplicationContext());
		}
		
		FetchDataHelper.request(url, new FetchBeanHandler<SoftDetialBean>() {

			@Override
			protected SoftDetialBean parseData(JSONObject object) throws JSONException {
				SoftDetialBean bean = new SoftDetialBean();
				bean.initDataFormJSONObject(object);
				return bean;
			}

			@Override
			protected void onSuccess(final SoftDetialBean bean) {
				LogUtil.d("UpdateService", "获取数据成功：" + bean.identifier);
				String downloadUrl = bean.downloadUrl;
				UrlParse parse = new UrlParse(downloadUrl);
				
				AppTaskInfo info = new AppTaskInfo();
				info.setPackageName(bean.identifier);
				info.setName(bean.resName);
				info.setVersionName(bean.version);
				info.setVersionCode(Integer.valueOf(bean.versionCode));
				info.setResId(bean.resId);
				
				File file = TaskHelper.getDoneApkFile(bean.identifier, bean.resName, bean.version, bean.versionCode, bean.resId);
				// If the finished APK is already at the path TaskHelper gives, it is installed
				// directly and no download is queued.
				if(FileUtils.exist(file)) {
					LogUtil.d("UpdateService", "文件存在，直接安装");
					installStartCallback(packageName);
					installPackage(UpdateService.this, file);
				} else {
					if(info.existDoneFile()) {
						LogUtil.d("UpdateService", "文件存在，直接安装");
						installStartCallback(packageName);
						installPackage(UpdateService.this, file);
					}
					
					// The thunder query value is removed from the download URL before the URL is
					// stored on the task info and queued.
					parse.optRemoveValue("thunder");
					info.setUrl(parse.toString());
					mTaskManager.add(info);
				}
			}

			@Override
			protected void onFailed(int code, Throwable able) {
				LogUtil.d("UpdateService", "获取下载信息失败" + packageName);
				// The failure reaches the client, notifications come back, and quitting the looper
				// ends the download thread's loop.
				failCallback(packageName);
				setNotify(true);
				quitLooper(packageName);
			}
		});
	}
		
	private void doAfterInstall(String packageName) {
		runApplication(this, packageName);
		LogUtil.d("UpdateService", "启动应用程序");
		// Notifications are restored 5000 ms after the launch, on the Timer's own thread.
		Timer timer = new Timer();
		TimerTask timeTask = new TimerTask() {

			@Override
			public void run() {
				setNotify(true);
			}
		};
		timer.schedule(timeTask,  5000);
	}
	
	private void quitLooper(String packageName) {
		Looper looper;
		synchronized(mLooperMap) {
			// The Looper is removed under the lock but quit outside it; a second call for the same
			// package finds nothing and does nothing.
			looper = mLooperMap.remove(packageName);
		}
		if(looper != null) {
			looper.quit();
		}
	}
	
	/**
	 * @desc 下载进度回调
	 */
	private void downloadProgressCallback(final AppTaskInfo info) {
		dispatchCallback(info.getPackageName(), new OnActionCallback() {
			@Override
			public void OnAction(ICallback callback) throws RemoteException {
				callback.onDownloadProgress(info.getCurrSize(), info.getSize());
			}
		});
	}
		
	 /**
	  * 安装开始回调
	  */
	private void installStartCallback(final String packageName) {
		LogUtil.d("UpdateService", "安装开始:" + packageName);
		dispatchCallback(packageName, new OnActionCallback() {
			@Override
			public void OnAction(ICallback callback) throws RemoteException {
				callback.onInstallStart();
			}	
		});
	}
	
	/**
	 * 下载完成回调
	 */
	private void downloadFinishCallback(final AppTaskInfo info, final String packageName,final String name,final String versionName,final String resId) {
		
		LogUtil.d("UpdateService", "下载完成:" + packageName);
		dispatchCallback(packageName, new OnActionCallback() {
			@Override
			public void OnAction(ICallback callback) throws RemoteException {
				callback.onDownloadSuccess();
			}
		});
		
		// After the client hears of success, installation starts from the task's file name, and
		// the client is then told that installation began.
		PackageUtil.installApplication(getApplicationContext(), info.getFileName(), info);
		installStartCallback(packageName);
	}
		
	/**
	 * 开始下载回调
	 */
	private void downloadStartCallback(final AppTaskInfo info) {
		dispatchCallback(info.getPackageName(), new OnActionCallback() {
			@Override
			public void OnAction(ICallback callback) throws RemoteException {
				callback.onDownloadStart(info.getSize());
			}
		});
	}
	
	
	/**
	 * 失败回调
	 */
	private void failCallback(final String packageName) {
		dispatchCallback(packageName, new OnActionCallback() {
			@Override
			public void OnAction(ICallback callback) throws RemoteException {
				callback.onFail();
			}
		});
	}

	/**
	 * @desc 任务监听器
	 */
	Event.IDownTaskStateChanged taskDownloadStateChanged = new Event.IDownTaskStateChanged() {
		@Override
		public void onChanged(TaskInfo info, TaskState state) {
			// Only AppTaskInfo updates are handled; state values other than the four cases below
			// are ignored.
			if(info != null && info instanceof AppTaskInfo && state != null) {
				
				int stateValue = state.value();
				final AppTaskInfo ai = ((AppTaskInfo)info);
				
				switch(stateValue) {
					// Value 16 reports failure, restores notifications, ends the package's looper
					// and drops the task so that the same key can be queued again.
					case 16:
						failCallback(ai.getPackageName());
						setNotify(true);
						quitLooper(ai.getPackageName());
						mTaskManager.removeTask(info);
						break;
					case 12:
						downloadStartCallback(ai);
						break;
					// Value 15 reports success, starts installation and drops the task; values 12
					// and 13 report start and progress.
					case 15:
						downloadFinishCallback(ai, ai.getPackageName(), ai.getName(), ai.getVersionName(), String.valueOf(ai.getResId()));
						mTaskManager.removeTask(info);
						break;
					case 13:
						LogUtil.d("UpdateService", "下载中:" + ai.getPackageName());
						downloadProgressCallback(ai);
						break;
				}
			}
		}
	};
	
	/**
	 * @desc 更新接口
	 * 
	 */
	private IUpdateService.Stub binder = new IUpdateService.Stub() {
		
		@Override
		public void download(final String packageName, final com.nd.android.smartupdate.aidl.ICallback callback) throws RemoteException {
			// The work moves to a new thread so that the binder call returns at once; that thread
			// keeps running in Looper.loop until quitLooper is called for the package.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The thread needs a Looper because the Handler below binds to it and
						// receives package-change messages here.
						if(Looper.myLooper() == null) {
			                  Looper.prepare();
			            }
						
						// The Looper is stored before requestData runs, so that a fetch failure
						// can find it and quit it.
						synchronized(mLooperMap) {
							mLooperMap.put(packageName, Looper.myLooper());
						}
						
						PackageChangeReceiver.registerListener(packageName, new Handler() {
							@Override
				            public void handleMessage(Message msg) {
								String action = (String)msg.obj;
								if("android.intent.action.PACKAGE_ADDED".equals(action)) {
									LogUtil.d("UpdateService", "安装成功");
									// On install the listener is removed, the app is launched, the
									// control-queue entry recorded by add is reported if present,
									// and the thread's looper is quit.
									PackageChangeReceiver.unregisterListener(packageName);
									
									//安装成功后的扫尾动作
									doAfterInstall(packageName);
									
									//上报安装结果
									AppTaskInfo info = mTaskManager.pop(packageName);
									if(info != null) {
										ReportForInstall.reportInstallSuccess(info);
									}
									quitLooper(packageName);
								}
				            }
						});
						LogUtil.d("UpdateService", "设置监听的包名：" + packageName);
						
						// Notifications are hidden and the callback is registered before the
						// fetch, so that start and failure callbacks can reach the client.
						setNotify(false);
						registerCallback(packageName, callback); 
						
						String url = UrlManager.getAppDetailUrlByPackageName(packageName);
						requestData(packageName, url);
						
						// Blocks here, running queued messages, until quitLooper quits this
						// Looper.
						Looper.loop();
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}).start();
		}
	};
	
	/**
	 * 运行应用程序 
	 */
	public static boolean runApplication(Context ctx, String packageName) {
		try {
			// Returns false when the package has no launch intent or starting the activity throws.
			Intent mIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
			if (mIntent != null) {
				// Starting an activity from a non-activity context requires
				// FLAG_ACTIVITY_NEW_TASK.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(mIntent);
				return true;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 安装软件
	 */
	private static void installPackage(Context ctx, File file) {
		try {
			Uri data = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A file Uri with the APK MIME type makes ACTION_VIEW open the package installer.
			intent.setDataAndType(data, "application/vnd.android.package-archive");
			ctx.startActivity(intent);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
