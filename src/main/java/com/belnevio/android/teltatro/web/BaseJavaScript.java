/*
 * Connects a WebView page to the app. Its public methods let the page's script query install
 * state, version, download progress, login status and app button state, start app actions, show
 * toasts, or navigate. Navigation requests go through mHandler, so the WebView and client are
 * touched only on the thread that built this object. The constructor subscribes to five system
 * events, and onEvent calls the page's window.webApp.appsStateChanged with the package name.
 * unregisterSystemEvent drops those subscriptions.
 */
package com.belnevio.android.teltatro.web;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.webkit.WebView;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.task.Task;

import org.json.JSONObject;

public class BaseJavaScript implements SystemEvent.EventListener, JavaScriptIFC {

	protected WebView mWebView;
	private BaseWebClient mClient;
	
	/**
	 * Bound to the Looper of the thread that constructs this object; what 0 sends a URL through
	 * the client's override logic, and what 1 loads it directly.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mClient.doShouldOverrideUrlLoading(mWebView, msg.obj.toString());
				break;
			case 1:
				mWebView.loadUrl(msg.obj.toString());
				break;
			default:
				break;
			}
		}
		
	};

	public BaseJavaScript(WebView webView, BaseWebClient client) {
		mWebView = webView;
		mClient = client;
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_XUNLEI_PAUSE_NOTIFY, this);
	}

	/**
	 * Removes the listeners the constructor added; the page's screen calls it when it is destroyed.
	 */
	public void unregisterSystemEvent() {
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_XUNLEI_PAUSE_NOTIFY, this);
	}
	
	/**
	 * Posts instead of acting directly, so calls from any thread reach the WebView only on the
	 * handler's thread.
	 */
	public void loadUrl(String url){
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = url;
		mHandler.sendMessage(msg);
	}

	public void refresh(String url) {
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = url;
		mHandler.sendMessage(msg);
	}

	/**
	 * A null message is ignored.
	 */
	public void showToast(String str) {
		if(str != null){
			Context context = mWebView.getContext();
			ToastUtil.showToast(context, str);
		}
	}

	/**
	 * Returns 0 if the package isn't installed, 1 if it is installed at vcode or newer, and 2 if
	 * the installed versionCode is older; for example installed 10 with vcode 12 gives 2.
	 */
	public int getInstallStatus(String packageName, int vcode) {
		int state = 0;
		PackageInfo packageInfo = PackageUtil.getPackageInfo(mWebView.getContext(), packageName);
		if (packageInfo == null) {
			state = 0;
		} else {
			state = 1;
		}
		if (packageInfo != null && vcode > packageInfo.versionCode) {
			state = 2;
		}
		return state;
	}

	/**
	 * Installed versionCode, or -1 when the package isn't found.
	 */
	public int getVersionCode(String packageName) {
		Context context = mWebView.getContext();
		PackageInfo packageInfo = PackageUtil.getPackageInfo(context, packageName);
		if (packageInfo == null) {
			return -1;
		} else {
			return packageInfo.versionCode;
		}
	}

	/**
	 * 判断有无安装google商店
	 */
	public boolean isInstalledGooglePlay() {
		Context mContext = mWebView.getContext();
		String googleplay_packageName = "com.android.vending";
		return PackageUtil.hasInstalled(mContext, googleplay_packageName);
	}
	
	public boolean getGuestLoginedStatus(){
		return SessionBusiness.getInstance().isLogined();
	}

	/**
	 * Looks up the download task by package and version; returns 0 when none matches, -1 on any
	 * exception, otherwise the task's progress value.
	 */
	public double getDownloadPercent(String packageName, int versionCode){
		double state = 0;
		try {
			LogUtil.i(packageName+","+versionCode);
			AppTaskInfo appTaskInfo = new AppTaskInfo();
			appTaskInfo.setPackageName(packageName);
			appTaskInfo.setVersionCode(versionCode);
			Task<?, ?> task = TaskHelper.seachTask(appTaskInfo);
			if(task != null){
				state = task.getState().getProgressValue();
			}
			
		} catch (Exception e) {
			LogUtil.e(e.toString());
			e.printStackTrace();
			return -1;
		}
		return state;
	}
	
	/**
	 * Expects JSON of the form {"AppInfo":{...}}; missing fields take the opt defaults, and a
	 * parse failure or a missing AppInfo object throws inside the try and returns -1.
	 */
	public int getAppsState(String json){
		int state = -1;
		try {
			LogUtil.i(json);
			JSONObject jsonObject = new JSONObject(json);
			jsonObject = jsonObject.optJSONObject("AppInfo");
			AppBean appInfo = new AppBean();
			appInfo.resId = jsonObject.optInt("resId");
			appInfo.name = jsonObject.optString("name");
			// Reduces any HTML entities or tags in the name to plain text.
			appInfo.name = Html.fromHtml(appInfo.name).toString();
			appInfo.identifier = jsonObject.optString("packageName");
			appInfo.versionName = jsonObject.optString("versionName");
			appInfo.versionCode = jsonObject.optInt("versionCode");
			state = AppStateBusiness.getBtnState(Teltatro.getContext(), appInfo);
			
			LogUtil.e(appInfo.identifier+","+state);
		} catch (Exception e) {
			LogUtil.e(e.toString());
			e.printStackTrace();
			return -1;
		}
		return state;
	}
	
	/**
	 * Parses the same fields as getAppsState plus downloadUrl, then passes the app to
	 * AppStateBusiness.excuteFunction; failures are only logged.
	 */
	public void excuteFuntion(String json){
		try {
			LogUtil.e(json);
			JSONObject jsonObject = new JSONObject(json);
			jsonObject = jsonObject.optJSONObject("AppInfo");
			AppBean appInfo = new AppBean();
			appInfo.resId = jsonObject.optInt("resId");
			appInfo.name = jsonObject.optString("name");
			appInfo.name = Html.fromHtml(appInfo.name).toString();
			appInfo.identifier = jsonObject.optString("packageName");
			appInfo.versionName = jsonObject.optString("versionName");
			appInfo.versionCode = jsonObject.optInt("versionCode");
			appInfo.downloadUrl = jsonObject.optString("downloadUrl");
			AppStateBusiness.excuteFunction(Teltatro.getContext(), appInfo,null);
		} catch (Exception e) {
			LogUtil.e(e.toString());
			e.printStackTrace();
		}
	}
	
	@Override
	public void onEvent(int eventType, Intent data) {
		// Stays null when data is null, and the page then receives the string 'null'.
		String packageName = null;
		try {
			if(data != null){
				packageName = data.getStringExtra("packageName");
			}
			
			// Upgrade events are subscribed to but not forwarded, and the pause notice is
			// forwarded only when it names a package.
			if(eventType == SystemEventConst.EVENT_TYPE_INSTALL
					|| eventType == SystemEventConst.EVENT_TYPE_UNINSTALL
					|| eventType == SystemEventConst.EVENT_TYPE_APP_CHANGE
					|| (eventType == SystemEventConst.EVENT_TYPE_XUNLEI_PAUSE_NOTIFY && packageName != null)){
				LogUtil.e("window.webApp.appsStateChanged");
				// The typeof guard keeps the page from throwing when it defines no
				// appsStateChanged function.
				mWebView.loadUrl("javascript:" +
						"if(window.webApp.appsStateChanged && typeof(window.webApp.appsStateChanged) == 'function') window.webApp.appsStateChanged('"+packageName+"')");
			}
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}
	}

	public void requestCloseActivity() {
		try {
			// Broadcasts the js_request_close_activity action for a receiver to act on; failures
			// are only printed.
			Intent intent = new Intent("js_request_close_activity");
			Teltatro.mCtx.sendBroadcast(intent);
		} catch (Exception ex) {			
			ex.printStackTrace();
		}
	}
}
