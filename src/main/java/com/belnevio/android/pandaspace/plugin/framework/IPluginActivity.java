/*
 * Contract a host Activity uses to drive a plugin Activity: iInit hands over the APK path, the
 * host Activity, the class loader and the package info. After that, the host forwards lifecycle,
 * key, activity-result and back-press calls through the i-prefixed methods, and reads back the
 * plugin's content view, handler and resources.
 */
package com.belnevio.android.pandaspace.plugin.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

/**
 * 插件Activity与PluginProxyActivity之间的方法调度接口
 * 
 */
public interface IPluginActivity {
	/**
	 * 开始调用到Oncreate时的初始化
	 */
	void iInit(String strPath, Activity activity, ClassLoader ocl,
			PackageInfo packageInfo);

	void iOnCreat(Bundle savedInstanceState);

	void iOnDestroy();

	/**
	 * The returned boolean tells the host whether the plugin consumed the key event.
	 */
	boolean iOnKeyDown(int keyCode, KeyEvent event);

	boolean iOnKeyMultiple(int keyCode, int repeatCount, KeyEvent event);

	boolean iOnKeyUp(int keyCode, KeyEvent event);

	void iOnRestart();

	void iOnResume();

	void iOnPause();

	void iOnstart();
	
	void iOnBackPressed();

	void iOnStop();

	void iOnActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * 返回inHandler给宿主
	 */
	Handler iGetInHandler();

	void iSetIntent(Intent newIntent);

	/**
	 * 返回插件的内容View
	 */
	View iGetContentView();

	public Resources iGetResource();

}
