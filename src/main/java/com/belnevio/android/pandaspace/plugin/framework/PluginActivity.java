/*
 * A base Activity that runs either as an ordinary Activity or driven by another Activity handed to
 * iInit, which switches it into plugin mode. In plugin mode it attaches a per-APK plugin context
 * as its base, so resources, inflation, menus and most system services resolve against the plugin.
 * Window, content view, orientation and activity starts are sent to the driving Activity, and the
 * lifecycle overrides skip super. The order of calls matters: iInit first, then iOnCreat, which
 * records the driving Activity in mActivity, before setContentView, getWindow or any activity
 * start. A static HandlerThread gives every instance one shared background thread for
 * postRunnable.
 */
package com.belnevio.android.pandaspace.plugin.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.plugin.freeshare.FreeShareHelper;
import com.belnevio.android.teltatro.plugin.onearmbandit.OneArmBanditHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class PluginActivity extends Activity implements IPluginActivity {

	/**
	 * 插件共用的后台线程
	 * */
	private static android.os.Handler mHandler = null;
	/**
	 * Lazily started by postRunnable together with mHandler, and shared by every instance;
	 * onDestroy quits it and clears both references only outside plugin mode.
	 */
	private static HandlerThread mHandlerThread = null;
	
	/**
	 * Plugin contexts keyed by APK path, so activities from the same APK share one PluginContext;
	 * filled in iInit and emptied for a path by removePluginCtx from finish and onDestroy.
	 */
	private static final Map<String, Context> sID2Context = new HashMap<String, Context>();
	
	/**
	 * Set only by iInit; nearly every override below branches on it to choose between forwarding
	 * to the driving Activity and calling super.
	 */
	protected boolean mIsRunInPlugin = false;
	/**
	 * Stands in for the framework's finishing state in plugin mode, since isFinishing reports this
	 * flag there.
	 */
	protected boolean mFinished = false;
	/** 每个插件有一个代理Activity */
	protected Activity mProxyActivity = null;
	/** 每个插件有一个Apk路径 */
	protected String mApkPath = "";
	/** 插件Context */
	private Context mPluginContext = null;
	/** 宿主Activity，在onCreate中取自mProxyActivity */
	private Activity mActivity = null;
	/** 插件View */
	public View mPluginContentView = null;

	/** 插件ClassLoader */
	private ClassLoader mDexClassLoader = null;

	/** 插件PkgInfo */
	protected PackageInfo mPackageInfo = null;
	/** LayoutInflater */
	private LayoutInflater inflater;

	/**
	 * 在插件后台线程中执行Runnable
	 * */
	public static void postRunnable(Runnable r) {
		// 启动线程
		if (mHandlerThread == null) {
			// The thread must be started before getLooper, which waits for a started thread's
			// looper to exist.
			mHandlerThread = new HandlerThread("pluginThread");
			mHandlerThread.start();
		}
		// Created once and reused; after onDestroy nulls both fields, the next call rebuilds the
		// thread and handler.
		if (mHandler == null)
			mHandler = new android.os.Handler(mHandlerThread.getLooper());
		mHandler.post(r);
	}

	@Override
	/**
	 * 开始调用到Oncreate时的初始化 
	 */
	public void iInit(String strPath, Activity activity,
			ClassLoader ocl, PackageInfo packageInfo) {
		// Set before anything else so the overrides reached during attachment already take the
		// plugin branch.
		mIsRunInPlugin = true;
		mDexClassLoader = ocl;
		mProxyActivity = activity;
		mApkPath = strPath;
		mPackageInfo = packageInfo;
		
		// 获取插件Context
		mPluginContext = sID2Context.get(mApkPath);
		// The first activity from a path builds the context from the driving activity, the path
		// and the class loader; later ones reuse the cached instance until removePluginCtx drops
		// it.
		if(mPluginContext==null){
			mPluginContext = new PluginContext(activity, 0, mApkPath, mDexClassLoader);
			sID2Context.put(mApkPath, mPluginContext);
		}
		
		// attachBaseContext can be applied only once per instance because ContextWrapper rejects a
		// second base, so iInit must run at most once and never on an instance the framework
		// already attached.
		attachBaseContext(mPluginContext);
	}

	@Override
	public void iOnCreat(Bundle savedInstanceState) {
		// The host invokes onCreate directly; the override below copies the driving Activity into
		// mActivity, which later forwarding calls rely on.
		onCreate(savedInstanceState);
	}

	@Override
	public void iOnDestroy() {
		onDestroy();
	}

	@Override
	public boolean iOnKeyDown(int keyCode, KeyEvent event) {
		return onKeyDown(keyCode, event);
	}

	@Override
	public boolean iOnKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public boolean iOnKeyUp(int keyCode, KeyEvent event) {
		return onKeyUp(keyCode, event);
	}

	@Override
	public void iOnRestart() {
		onRestart();
	}

	@Override
	public void iOnResume() {
		onResume();
	}

	@Override
	public void iOnPause() {
		onPause();
	}

	@Override
	public void iOnstart() {
		onStart();
	}

	@Override
	public void iOnStop() {
		onStop();
	}

	@Override
	public void iOnActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void iSetIntent(Intent newIntent) {
		setIntent(newIntent);
	}

	public void iSetOutHandler(android.os.Handler outHandler) {

	}

	@Override
	public View iGetContentView() {
		return mPluginContentView;
	}

	@Override
	public android.os.Handler iGetInHandler() {
		return null;
	}

	@Override
	public Resources iGetResource() {
		Resources res = null;
		// Prefers the plugin context's resources; the fallback reads mActivity, which is set only
		// once onCreate has run.
		if (mPluginContext != null) {
			res = mPluginContext.getResources();
		} else {
			res = mActivity.getResources();
		}
		return res;
	}

	@Override
	public View findViewById(int id) {
		View v = null;
		// The content view lives in the driving Activity's window, so in plugin mode lookups
		// search the stored plugin view tree; until setContentView runs, lookups fall back to
		// super.
		if (mIsRunInPlugin && mPluginContentView != null)
			v = mPluginContentView.findViewById(id);
		else
			v = super.findViewById(id);

		return v;
	}

	@Override
	public void finish() {
		// Closes the proxy rather than this instance when driven by one, and marks this one finished.
		if (mIsRunInPlugin) {
			mFinished = true;
			mProxyActivity.finish();
		} else
			super.finish();
		// Runs in both modes, so the next iInit for this path builds a fresh PluginContext.
		removePluginCtx(mApkPath);
	}

	/**
	 * 插件约定的API接口
	 */
	public void loadPackageInfo() {
		// Requests signature data for the archive at mApkPath and replaces whatever iInit stored.
		mPackageInfo = PluginPackageManager.getPackageInfo(mApkPath,
				PackageManager.GET_SIGNATURES);
	}

	public PackageInfo getPackageInfo() {
		return mPackageInfo;
	}

	@Override
	public ApplicationInfo getApplicationInfo() {
		// Needs mPackageInfo from iInit or loadPackageInfo.
		return mPackageInfo.applicationInfo;
	}

	@Override
	public int getChangingConfigurations() {
		// Reads from mActivity, so it needs onCreate to have run.
		return mActivity.getChangingConfigurations();
	}

	@Override
	public LayoutInflater getLayoutInflater() {
		// Builds a new plugin inflater on every call, with this Activity as its context.
		return getDynamicInflate(this);
	}

	@Override
	public MenuInflater getMenuInflater() {
		// Bound to the plugin context, so menu resource ids resolve from the plugin APK.
		if (mPluginContext != null)
			return new MenuInflater(mPluginContext);
		else
			return super.getMenuInflater();
	}

	public Context getContext() {
		return mPluginContext;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public Activity getProxyActivity() {
		return mProxyActivity;
	}

	/**
	 * 返回代理Activity的resources给插件Activity
	 */
	public Resources getProxyResources() {
		return mProxyActivity.getResources();
	}

	@Override
	public Object getSystemService(String name) {
		// In plugin mode, window and search services come from the proxy, whose window is on
		// screen. All others resolve through the plugin context.
		if (!mIsRunInPlugin)
			return super.getSystemService(name);
		if ("window".equals(name) || "search".equals(name))
			return mActivity.getSystemService(name);
		else
			return mPluginContext.getSystemService(name);
	}

	protected PluginTableManager getTableManager() {
		return null;
	}

	@Override
	public Window getWindow() {
		// In plugin mode this returns the driving Activity's window, or throws before onCreate has
		// set mActivity.
		return mIsRunInPlugin ? mActivity.getWindow() : super.getWindow();
	}

	@Override
	public WindowManager getWindowManager() {
		return mIsRunInPlugin ? mActivity.getWindowManager() : super.getWindowManager();
	}

	@Override
	public boolean isFinishing() {
		// The framework never finishes this instance in plugin mode, so the flag set by finish is
		// reported instead.
		if (mIsRunInPlugin)
			return mFinished;
		else
			return super.isFinishing();
	}

	/**
	 * 使用代理Activity作为宿主Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Super is not called; this assignment is the only work done, and every mActivity-based
		// forward depends on it.
		this.mActivity = this.mProxyActivity;
	}

	@Override
	protected void onDestroy() {
		// Pops one entry from the shared task stack when it holds any.
		if(!TaskActivityStack.getInstance().empty()){
			TaskActivityStack.getInstance().pop();
		}
		
		removePluginCtx(mApkPath);
		
		// Full teardown happens only outside plugin mode. Quitting the static thread drops
		// runnables still queued by any instance, and postRunnable recreates it on its next call.
		if (!mIsRunInPlugin) {
			mDexClassLoader = null;
			if (mHandlerThread != null)
				mHandlerThread.quit();
			mHandlerThread = null;
			mHandler = null;
			mPackageInfo = null;
			mPluginContentView = null;
			mActivity = null;
			mPluginContext = null;
			mProxyActivity = null;
			super.onDestroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In plugin mode the event is reported as not consumed, so iOnKeyDown returns false to the
		// host.
		return mIsRunInPlugin ? false : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return mIsRunInPlugin ? false : super.onKeyMultiple(keyCode,repeatCount, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mIsRunInPlugin ? false : super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Each lifecycle override here and below calls super only outside plugin mode, so in
		// plugin mode they do nothing unless a subclass adds work.
		if (!mIsRunInPlugin)
			super.onPause();
	}

	@Override
	protected void onRestart() {
		if (!mIsRunInPlugin)
			super.onRestart();
	}

	@Override
	protected void onResume() {
		if (!mIsRunInPlugin)
			super.onResume();
	}

	@Override
	protected void onStart() {
		if (!mIsRunInPlugin)
			super.onStart();
	}

	@Override
	protected void onStop() {
		if (!mIsRunInPlugin)
			super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!mIsRunInPlugin)
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// Unlike iOnBackPressed, which forwards to the driving Activity, this always runs the
		// default handling.
		super.onBackPressed();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with the plugin-context inflater resolves the layout id and custom view
		// classes from the plugin. The root is stored for findViewById and iGetContentView, then
		// shown in the driving Activity's window.
		mPluginContentView = getDynamicInflate(mPluginContext).inflate(
				layoutResID, null);
		mActivity.setContentView(mPluginContentView);
	}

	@Override
	public void setContentView(View view) {
		mPluginContentView = view;
		mActivity.setContentView(view);
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		if (mIsRunInPlugin)
			mProxyActivity.setRequestedOrientation(requestedOrientation);
		else
			super.setRequestedOrientation(requestedOrientation);
	}
	
	@Override
	public void startActivity(Intent intent) {
		startPluginActivity(intent, false, -1);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		startPluginActivity(intent, true, requestCode);
	}
	
	/**
	 * 作为宿主的PluginProxyActivity应该作为PluginActivity的容器，使用容器的startActivityForResult()方法。
	 * 并将任何插件Activity跳转和结果通知的请求都转发给PluginProxyActivity。
	 * requestCode小于0时按普通跳转处理。
	 * @param intent
	 * @param isStartForResult
	 * @param requestCode
	 */
	private void startPluginActivity(Intent intent,boolean isStartForResult,int requestCode){
		// Keeps a flag the caller already set and defaults it to true otherwise: an intent
		// carrying false stays false, and one without the extra gets true. The APK path travels
		// with it.
		intent.putExtra("IsPluginActivity", intent.getBooleanExtra("IsPluginActivity", true));
		intent.putExtra("path", mApkPath);
		// The choice rests on requestCode alone: startActivity passes -1, and a negative code from
		// startActivityForResult also becomes a plain start.
		if(requestCode>=0){
			// Started from the driving Activity, so the result is delivered to it rather than to
			// this instance.
			mActivity.startActivityForResult(intent, requestCode);
		}else{
			mActivity.startActivity(intent);
		}
	}
	
	private LayoutInflater getDynamicInflate(Context ctx) {
		// A fresh inflater is needed each time because LayoutInflater allows setFactory only once
		// per instance.
		inflater = new PluginInflater(ctx);
		inflater.setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context,AttributeSet attrs) {
				View v = null;
				// Tries the (Context, AttributeSet) constructor first and the (Context) one
				// second. A short name such as "TextView" fails to load from the plugin loader,
				// yields null, and the inflater then creates the view its default way.
				try {
					//优先使用属性集加载View
					v = invokeViewWithAttributeSet(name, context, attrs);
				} catch (NoSuchMethodException e) {
					try {
						v = invokeView(name, context);
					} catch (NoSuchMethodException e1) {
						Log.e("exception==","Custom View must have one constructor at least");
					}
				} 
				
				if (v != null) {
					try {
						// Every view this factory creates is tagged with the class name it was
						// inflated from.
						setTagWithClassName(v, name);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return v;
			}
			
			private void setTagWithClassName(View v,String name){
				if(v!=null)
					v.setTag(name);
			}
			
			/**
			 * 加载带有属性值的View
			 * @throws NoSuchMethodException 
			 */
			private View invokeViewWithAttributeSet(String className,final Context context, final AttributeSet attrs) throws NoSuchMethodException{
				View v = null;
				try {
					// Loading through the plugin class loader lets custom view classes packaged in
					// the plugin APK resolve.
					Class<?> loadClass = mDexClassLoader.loadClass(className);
					Constructor<?> localConstructor = loadClass.getConstructor(new Class[] { Context.class, AttributeSet.class });
					Object viewNewInstance = localConstructor.newInstance(new Object[] { context, attrs });
					v = (View) viewNewInstance;
				} catch (ClassNotFoundException e) {
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} 
				return v;
			}
			
			/**
			 * 加载Views
			 */
			private View invokeView(String className,final Context context) throws NoSuchMethodException{
				View v = null;
				try {
					Class<?> loadClass = mDexClassLoader.loadClass(className);
					Constructor<?> localConstructor = loadClass.getConstructor(new Class[] { Context.class });
					Object viewNewInstance = localConstructor.newInstance(new Object[] { context });
					v = (View) viewNewInstance;
				} catch (ClassNotFoundException e) {
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} 
				return v;
			}
		});
		return inflater;
	}
	
	/**
	 * 加载带有属性值的View
	 */
	public View invokeViewWithAttributeSet(String className,final Context context, final AttributeSet attrs){
		// Unlike the factory's private version, this also catches a missing constructor, so every
		// failure returns null rather than throwing.
		View v = null;
		try {
			Class<?> loadClass = mDexClassLoader.loadClass(className);
			
			Constructor<?> localConstructor = loadClass.getConstructor(new Class[] { Context.class, AttributeSet.class });
			Object viewNewInstance = localConstructor.newInstance(new Object[] { context, attrs });
			v = (View) viewNewInstance;
		} catch (ClassNotFoundException e) {
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return v;
	}
	
	@Override
	public void iOnBackPressed() {
		// Forwards to the driving Activity's back handling, not to this instance's override.
		mProxyActivity.onBackPressed();
	}
	
	public void analyticsUserAction(int userAction) {
		// Events are recorded against mActivity, so this needs onCreate to have run.
		NdWrapAnalytics.onEvent(mActivity, userAction);
	}

	public Object callHostMethod(int key, Object... args) {
		Object resut = null;
		// args[0] must be an Integer selecting the helper's method, and the whole array is passed
		// on; an empty array throws, and an unrecognized key returns null.
		switch (key) {
		case 100000:
			OneArmBanditHelper oneArmBanditHelper = new OneArmBanditHelper();
			resut = oneArmBanditHelper.callMethod((Integer) args[0], args);
			break;
		case 300000:
			FreeShareHelper freeShareHelper = new FreeShareHelper();
			resut = freeShareHelper.callMethod((Integer) args[0], args);
			break;
		}
		return resut;
	}
	
	public static void removePluginCtx(String apkPath){
		// A path with no cached context leaves the map unchanged.
		sID2Context.remove(apkPath);
	}
}
