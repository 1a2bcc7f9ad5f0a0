/*
 * Checks a server for a newer build of the app and, depending on the reply and the caller's flags,
 * opens the update dialog, posts a notification or shows a toast. The constructor builds the
 * request URL. getData then fetches and parses the JSON reply, either in doInBackground or
 * synchronously through requestSync, and replaces url with the package download address.
 * updateAction decides what to show on the main thread. The fields url, newVersionName,
 * versionCode, logo and registeredReceiver are static, so all instances share them and the latest
 * write wins. The notification path registers a receiver that opens the dialog on tap and
 * unregisters on tap or dismissal.
 */
package com.belnevio.android.teltatro.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.business.DialogControlBusiness;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.download.ResourceUtility;
import com.belnevio.android.teltatro.more.SoftUpdateDialog;
import com.belnevio.android.teltatro.provider.InstalledMd5Provider;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;
import com.belnevio.android.teltatro.util.net.NetTypeUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.widget.WaitingView;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.mgr.Enviroment;
import com.belnevio.pandaspace.download.mgr.TaskMgr;
import com.belnevio.pandaspace.download.task.Task;
import com.belnevio.pandaspace.download.util.ApplicationUtil;
import com.teltatro.sdk.R;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PandaspaceUpdateTask extends AsyncTask<Object, Integer, String>{

	protected Context context = null;
	protected Boolean isShowToast = true;
    private static int act = 5;   //自升级的act
    protected String oldeVersionName = "";
    /**
     * Holds the request URL after construction, then the full or incremental package address once
     * a successful reply is parsed; being static, it reflects whichever instance wrote last.
     */
    private static String url = null;
    private String updateInfo = "";
    private long size;
    /**
     * Stays 0 unless the reply carries IncrementResult; receivers get both size and incrSize in
     * every bundle.
     */
    private long incrSize = 0;
    private static String newVersionName;
    private static int versionCode = 0;
    /**
     * Appended by each constructor right after initUrl, so the request query ends with this
     * parameter.
     */
    private String branch = "&branch=30";
    private static String logo = "";
    /**
     * The notification's content intent and the receiver's filter both use this action and
     * deleteAction, so the values must match for taps and dismissals to reach SelfUpdateReceiver.
     */
    private final String action = "NOTIFICATION_ACTION_FRIDAY";// 点击通知栏跳转
    private final String deleteAction = "NOTIFICATION_DELETE_ACTION_FRIDAY";// 通知栏被清除
    private final String HASAUTODOWNLOAD = "HASAUTODOWNLOAD";
    /**
     * 当前已注册的通知栏接收器（新的通知会替换旧通知，旧接收器随之注销）
     */
    private static BroadcastReceiver registeredReceiver = null;
    /**
     * Set to "true" only when the reply has updateAtOnce equal to "1"; otherwise it stays null,
     * which updateAction treats as false.
     */
    private String installAtOnce;
	
	/**
	 * Cleared and refilled by setBundleAppList on each successful parse, and passed as a
	 * Serializable extra to every dialog and notification bundle.
	 */
	private ArrayList<AppBean> mBundleAppList = new ArrayList<AppBean>();
    
    /**
     * 只有带监听器的构造方法会设置OnFinishListener
     */
    public OnFinishListener onFinishListener;
    
    /**
     * Resets the static newVersionName so getNewVersionName returns "" until a reply is parsed;
     * context must be assigned before initUrl because the md5 lookup uses it.
     */
    public PandaspaceUpdateTask(Context ctx, Boolean isShowToast) {
        newVersionName = "";
        context = ctx;
        this.isShowToast = isShowToast;
        initUrl();
        
        url += branch;
    }
    
    /**
     * With a listener, updateAction shows nothing for a newer version when isShowToast is true,
     * and onPostExecute reports the outcome to the listener.
     */
    public PandaspaceUpdateTask(Context ctx, Boolean isShowToast, final OnFinishListener onFinishListener) {
        newVersionName = "";
        context = ctx;
        this.isShowToast = isShowToast;
        this.onFinishListener = onFinishListener;
        initUrl();
        
        url += branch;
    }
    
    /**
     * 拼接自升级请求URL（包含已安装包的md5码）
     */
    private void initUrl() {
    	 // Query carries the common parameters for act, the running versionName and versionCode
    	 // from SystemVal, and the md5 of the installed package; the result overwrites url, so the
    	 // branch suffix is added once per construction.
    	 StringBuffer param = new StringBuffer();
         param.append(SystemConst.SELF_UPDATE_URL);
         param.append("/user.ashx?");
         param.append(JSONUtil.getCommonUrlParam(act));
         param.append("&versionType=Android");
         param.append("&versionName=");
         param.append(SystemVal.versionName);
         param.append("&versionCode=");
         param.append(SystemVal.versionCode);
         param.append("&md5=");
         param.append(InstalledMd5Provider.getMd5(context, "com.belnevio.android.teltatro"));
         url = param.toString();
    }
    
    /**
     * Returns "" after any construction until getData parses a reply with Code "0".
     */
    public static String getNewVersionName() {
        return newVersionName;
    }

	/**
	 * getData runs on the calling thread here, so the network call blocks the caller; the empty
	 * AsyncTask exists only so updateAction runs in its onPostExecute on the main thread.
	 * onFinishListener is not notified on this path.
	 */
	public void requestSync(Context con) {
		try {
			final String code = getData();
			// The timestamp is written whatever the outcome, including a failed request that
			// returns "-1".
			PreferenceUtil.putLong(con, "MAIN_REUEST_MYSELT_UPDATE",
	        		Long.valueOf(System.currentTimeMillis()));
			AsyncTask<String, Integer, String> task = 
				new AsyncTask<String, Integer, String>() {
					@Override
					protected String doInBackground(String... params) {
						return null;
					}
					
					@Override
					protected void onPostExecute(String result) {
						updateAction(code);
					}
			};
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected String doInBackground(Object... params) {
		return getData();
	}
	
	 @Override
	protected void onPostExecute(String result) {
		 updateAction(result);
		 if (onFinishListener != null) {
			 // Any code other than "-1" counts as success, so a reply whose code means no update
			 // is needed still reports true.
			 onFinishListener.onFinish(!"-1".equals(result));
		 }
	}
	 

	public interface OnFinishListener {
		 
		 public void onFinish(boolean isSuccess);
	 }

	/**
	 * Returns "-1" when the reply is null or an exception is thrown before Code is read; otherwise
	 * it returns the server's Code, and only "0" parses Result. An exception after Code is read
	 * still returns that code with the fields partly filled.
	 */
	private String getData() {
		String code = "-1";
		try {
			// Snapshot of the running version that updateAction compares against the reply's
			// versionName.
			oldeVersionName = SystemVal.versionName;
	        JSONObject json = JSONUtil.loadJSON(url);
	        if (json != null) {
		        code = json.getString("Code");
		        if ("0".equals(code)) {
		        	JSONObject object = json.getJSONObject("Result");
					if(object.has("updateAtOnce") && object.getString("updateAtOnce").equals("1")){
						installAtOnce = "true";
					}
		        	size = object.getLong("size");
		            // Replaces the request URL with the full package address; an IncrementResult
		            // below replaces it again with the incremental one.
		            url = object.getString("fileUrl");
		            updateInfo = object.getString("updateContent");
		            newVersionName = object.getString("versionName");
		            versionCode = object.getInt("versionCode");
		            logo = object.getString("iconUrl");
		            
		            // 增加捆绑下载应用
		            setBundleAppList(object);
		            
		            // optJSONObject yields null when the key is absent, keeping the full package
		            // URL and incrSize at 0.
		            JSONObject incR = json.optJSONObject("IncrementResult");
		            if(incR != null){
		            	incrSize = incR.getLong("incrSize");
		            	url = incR.getString("incrFileUrl");
		            }
		        }
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return code;
	}
	
	/**
	 * Decision for a result of "0" with a newer version: with isShowToast and a listener, nothing;
	 * with isShowToast and no listener, the dialog; with installAtOnce, the dialog in
	 * install-at-once mode; otherwise the dialog or a notification by show count. "-1" toasts a
	 * failure and any other code toasts that the version is current, both only when isShowToast.
	 */
	private void updateAction(String result){
		try {
			// Only an interactive check without a listener dismisses the waiting spinner here.
			if (isShowToast && onFinishListener == null) {
				WaitingView.cancelProgress();
			}
	        if ("0".equals(result)) {
	            // When the reply's version is not newer, nothing is shown even though Code was
	            // "0".
	            if (SoftUtil.isExistNewVersion(newVersionName, oldeVersionName)) {
	            	if (isShowToast) {
	            		if (onFinishListener != null) {
	            			return;
	            		}
			            Intent intent = new Intent(context, SoftUpdateDialog.class);
			            Bundle bundle = new Bundle();
			            bundle.putString("soft_url", url);
			            bundle.putString("new_version", newVersionName);
			            bundle.putString("updateInfo", updateInfo);
			            bundle.putBoolean("installAtOnce", false);
			            bundle.putLong("size", size);
			            bundle.putLong("incrSize", incrSize);
				    	bundle.putInt("versioncode", versionCode);
			            bundle.putSerializable("itemAppInfo", mBundleAppList);
			            intent.putExtras(bundle);
			            
				        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        
				        DialogControlBusiness.Params params = new DialogControlBusiness.Params();
						params.ctx = context;
						params.type = 0;
						params.obj = intent;
						DialogControlBusiness.showDialog(params);
					} else if (installAtOnce != null && installAtOnce.equals("true")) {
						Intent intent = new Intent(context, SoftUpdateDialog.class);
			            Bundle bundle = new Bundle();
			            bundle.putString("soft_url", url);
			            bundle.putString("new_version", newVersionName);
			            bundle.putString("updateInfo", updateInfo);
			            bundle.putBoolean("installAtOnce", true);
			            bundle.putInt("versioncode", versionCode);
			            bundle.putLong("size", size);
			            bundle.putLong("incrSize", incrSize);
			            bundle.putSerializable("itemAppInfo", mBundleAppList);
			            intent.putExtras(bundle);
			            
				        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						DialogControlBusiness.Params params = new DialogControlBusiness.Params();
						params.ctx = context;
						params.type = 0;
						params.obj = intent;
						DialogControlBusiness.showDialog(params);
					} 
					else {
			        	SharedPreferences pref = context.getSharedPreferences(
			        			"SYSTEM_SETTING",Context.MODE_PRIVATE);
			        	// Counts 0, 1 and 2 show the dialog; 3 or more fall through to the
			        	// notification instead.
			        	int count = PreferenceUtil.getInteger(context, "key_softupdatedialog_showtimes", 0);
			        	if (count<3) {
					            Intent intent = new Intent(context, SoftUpdateDialog.class);
					            Bundle bundle = new Bundle();
					            bundle.putString("soft_url", url);
					            bundle.putString("new_version", newVersionName);
					            bundle.putBoolean("installAtOnce", false);
					            bundle.putString("updateInfo", updateInfo);
					            bundle.putLong("size", size);
					            bundle.putLong("incrSize", incrSize);
					            bundle.putInt("versioncode", versionCode);
					            bundle.putSerializable("itemAppInfo", mBundleAppList);
					            intent.putExtras(bundle);
					            
					            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					            
					            DialogControlBusiness.Params params = new DialogControlBusiness.Params();
								params.ctx = context;
								params.type = 0;
								params.obj = intent;
								DialogControlBusiness.showDialog(params);
					            
						        // Records in SYSTEM_SETTING the version the dialog was shown for.
						        pref.edit().putString("NOTIFY_VERSION",newVersionName).commit();
			        	} else {
			        		showPandaspaceUpdateNotification(context,url,newVersionName);
			        	}
			        	
	            	}
	            }
	        } else if ("-1".equals(result)) {
	        	if (isShowToast) {
	        		ToastUtil.showToast(context, context.getString(R.string.exec_failed));
	        	}
	        } else {
	        	if (isShowToast) {
	        		ToastUtil.showToast(context, context.getString(R.string.already_newer_version, oldeVersionName));
	        	}
	        }
			super.onPostExecute(result);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * A tap opens the dialog through manulDownloadPandaspace; both tap and dismissal unregister
     * this receiver, so it fires at most once per registration.
     */
    private BroadcastReceiver SelfUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(action)) {
            	manulDownloadPandaspace();
                context.unregisterReceiver(SelfUpdateReceiver);
                // The identity check keeps a receiver registered later by another instance from
                // being cleared.
                if (registeredReceiver == SelfUpdateReceiver) {
                    registeredReceiver = null;
                }
            } else if (deleteAction.equals(intent.getAction())) {
                context.unregisterReceiver(SelfUpdateReceiver);
                if (registeredReceiver == SelfUpdateReceiver) {
                    registeredReceiver = null;
                }
            }
        }
    };
    
    /**
     * show Notification
     * 
     * @param context
     * @param http
     * @param version
     */
	public void showPandaspaceUpdateNotification(Context context, String http, String version) {
    	
    	// download
    	IntentFilter updateNotificationIntentFilter = new IntentFilter();
    	updateNotificationIntentFilter.addAction(action);
    	updateNotificationIntentFilter.addAction(deleteAction);
    	// Keeps a single registered receiver across instances; the catch covers a receiver already
    	// unregistered.
    	if (registeredReceiver != null) {
    		try {
    			context.getApplicationContext().unregisterReceiver(registeredReceiver);
    		} catch (IllegalArgumentException e) {
    			e.printStackTrace();
    		}
    		registeredReceiver = null;
    	}
    	context.getApplicationContext().registerReceiver(SelfUpdateReceiver, updateNotificationIntentFilter);
    	registeredReceiver = SelfUpdateReceiver;
    	
    	Intent intent = new Intent();
    	Bundle bundle =new Bundle();
    	// Tells the receiver of the intent whether the package file is already on disk; the check
    	// may rename that file as a side effect.
    	bundle.putBoolean(HASAUTODOWNLOAD, isExisitPandaSpace());
    	bundle.putString("soft_url",http);
    	bundle.putString("new_version", version);
		bundle.putString("updateInfo", updateInfo);
		bundle.putLong("size", size);
		bundle.putLong("incrSize", incrSize);
		
		//get applist
		bundle.putSerializable("itemAppInfo", mBundleAppList);
		intent.putExtras(bundle);
    	intent.setAction(action);
    	
    	NotificationManager mNotificationManager = (NotificationManager) context
    		.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    	Notification notif = new Notification(R.drawable.notification_icon,
    		context.getResources().getString(R.string.find_newerversion,version), System.currentTimeMillis());
    	// Request codes 1 and 2 keep the tap and delete broadcasts distinct, and
    	// FLAG_UPDATE_CURRENT swaps in the new extras when a pending intent with the same code
    	// exists.
    	PendingIntent contentIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	String content;
    	content = context.getResources().getString(R.string.new_softsoft_download_prompt_before);
    	notif.setLatestEventInfo(context,context.getResources().getString(R.string.new_softsoft_update_prompt),
    			content, contentIntent);
    	// FLAG_AUTO_CANCEL removes the notification when it is tapped.
    	notif.flags = Notification.FLAG_AUTO_CANCEL;
    	notif.deleteIntent = PendingIntent.getBroadcast(context, 2, new Intent(deleteAction), PendingIntent.FLAG_UPDATE_CURRENT);
    	try {
    		// Using a fixed id means a later update notification replaces the earlier one.
    		mNotificationManager.notify(R.string.app_name, notif);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Builds the same bundle as the dialog path plus menulStart, and starts the activity directly
	 * instead of through DialogControlBusiness; it reads the fields of the instance whose receiver
	 * fired.
	 */
	private void manulDownloadPandaspace() {
		Intent intent = new Intent(context, SoftUpdateDialog.class);
        Bundle bundle = new Bundle();
        bundle.putString("soft_url", url);
        bundle.putString("new_version", newVersionName);
        bundle.putString("updateInfo", updateInfo);
        bundle.putBoolean("installAtOnce", false);
        bundle.putBoolean("menulStart", true);
        bundle.putLong("size", size);
        bundle.putLong("incrSize", incrSize);
	    bundle.putInt("versioncode", versionCode);
        bundle.putSerializable("itemAppInfo", mBundleAppList);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}
	
	/**
	 * Uses the static newVersionName and versionCode from the last parsed reply and a fixed resId
	 * of 999.
	 */
	public static boolean isExisitPandaSpace (){
		File pandaspacefile = getDoneApkFile( Teltatro.getContext().getPackageName(),(Teltatro.getContext().getString(R.string.pandaspace_name)),
        		newVersionName, versionCode, 999);
    	return pandaspacefile.exists();
    }
	
	/**
	 * Looks in apkStroageDir for a file under the ResourceUtility naming; if found, it is renamed
	 * to packageName_versionCode.apk, and a failed rename returns the old file. If absent, the
	 * new-style path is returned whether or not it exists.
	 */
	public static File getDoneApkFile(String packageName, String name,
			String versionName, int versionCode, int resId) {
		String fileName = ResourceUtility.getFileName(name, versionName, 
				String.valueOf(resId));
		String dir = Enviroment.apkStroageDir;
		File file = new File(dir, fileName + ".apk");
		
		// Passing versionCode as a String keeps MessageFormat from grouping digits: 1200 gives
		// "pkg_1200", not "pkg_1,200".
		fileName = MessageFormat.format("{0}_{1}", packageName, 
				String.valueOf(versionCode));
		File newFile = new File(dir, fileName + ".apk");
		if (file.exists()) {
			if (!file.renameTo(newFile)) {
				newFile = file;
			}
		}
    	return newFile;
    }

	/**
	 * 接入jsonobject对象,解析此对象,并将应用添加到AppBean对象中
	 * @param json
	 */
	public void setBundleAppList(JSONObject json) {	

		// Cleared first so a 2G skip, a missing ads array or a parse error leaves no entries from
		// an earlier reply.
		mBundleAppList.clear();
		//2G网络下不请求捆绑应用信息
		boolean is2G = NetTypeUtil.is2G(context);
		if(is2G){
			return;
		}else {
			if(json != null){
				try {
					JSONArray jArray = json.optJSONArray("ads");
					if(jArray!=null && jArray.length()>0){
						int size = jArray.length();
		    	    	for(int i = 0; i < size; i++) {
		    	    		JSONObject jb = jArray.getJSONObject(i);
		    	    		String identifier = jb.optString("adsIden");
		    	    		String name = jb.optString("adsMsg");
		    	    		String downloadUrl = jb.optString("adsUrl");
		    				// optString yields "" for a missing key, so every ad becomes an
		    				// AppBean even with empty fields.
		    				AppBean appBean = new AppBean(new UrlParse(downloadUrl));
		    				appBean.name = name;
		    				appBean.identifier = identifier;
		    				appBean.downloadUrl = downloadUrl;
		    	    		// The ad identifier is treated as a package name for the installed and
		    	    		// queued checks.
		    	    		boolean state = isAdd(appBean.identifier);
		    				if(state) {
		    					mBundleAppList.add(appBean);
		    				}
		    	    	}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * @Title: isAdd
	 * @Description: 根据包名判断应用是否已安装或在下载列表中
	 * @param packagename
	 * @return boolean    返回类型
	 */
	public boolean isAdd(String packagename){
		boolean hasInstalledPackage = ApplicationUtil.hasInstalledPackage(context, packagename);
		if(!hasInstalledPackage){
			List<Task<?, ?>> taskList = TaskMgr.get().fetchTask();
			boolean isContain = false;
			if(taskList!=null && taskList.size() >0){
				for (Task<?, ?> task : taskList) {
					if (task.getInfo() instanceof AppTaskInfo) {
						AppTaskInfo info = (AppTaskInfo) task.getInfo();
						final String packageName = info.getPackageName();
						if (packageName != null && packageName.equals(packagename)) {
							isContain = true;
							break;
						}
					}
				}
			}
			if(!isContain){
				return true;
			} else {
				return false;
			}
		}else
			return false;
	}
}
