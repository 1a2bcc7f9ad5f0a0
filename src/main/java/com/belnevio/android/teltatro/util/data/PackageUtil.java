/*
 * Installs and uninstalls Android apps, either by handing an apk to the system installer or, on a
 * rooted phone, by running pm install or pm uninstall through RootUtil in the background.
 * installApplication checks the archive and its signature, then doInstallApplication picks the
 * system installer, the ask-once silent-install dialog or the root queue. Queued installs run one
 * at a time through InstallTask. Results come back through CommonRootCommandListener to listeners
 * such as InstallListener, which update the static maps, fire SystemEvent broadcasts through
 * sysHandler and fall back to the system installer. init must run before any root install, and
 * mContext must be set before a root command runs.
 */
package com.belnevio.android.teltatro.util.data;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.bean.ItemType;
import com.belnevio.android.teltatro.bean.TNoupdate;
import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.download.ApkCache;
import com.belnevio.android.teltatro.download.PdNotifications;
import com.belnevio.android.teltatro.download.ResourceUtility;
import com.belnevio.android.teltatro.download.SpecialAppFroDownloadConfig;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.manage.SoftUpgradedActivity;
import com.belnevio.android.teltatro.provider.ArchiveInfoProvider;
import com.belnevio.android.teltatro.provider.SoftNoupdateProvider;
import com.belnevio.android.teltatro.receiver.PackageChangeReceiver;
import com.belnevio.android.teltatro.util.business.RunDataCollector;
import com.belnevio.android.teltatro.util.business.SignedReader;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.ui.BitmapUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.pandaspace.util.jni.RootUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.report.ReportForInstall;
import com.belnevio.pandaspace.download.task.AppTask;
import com.belnevio.pandaspace.download.util.ApplicationUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;

public class PackageUtil {
	final static private String TAG = "ResourceApplyUtility";

	/**
	 * Created lazily by doInstallApplication or addToInstallQueue and bound to the Looper of
	 * whichever thread first creates it; the silent-install dialog runnable and the root queue
	 * runnable both post and repost themselves on it.
	 */
	private static Handler handler = null;
	/**
	 * Application context read by the root command runners and by InstallTask; it is set by the
	 * one-argument constructor, uninstallSilence and installPackageWithRoot, so one of these must
	 * run before a root command.
	 */
	static Context mContext;
	/**
	 * True while the silent-install question dialog is on screen; SlientInstallRuannalbe keeps
	 * waiting in 1000 ms steps until it drops, so only one such dialog shows at a time.
	 */
	private static boolean isDialogShow = false;
	/**
	 * True from the moment installPackageWithRoot starts a root install until InstallListener
	 * reports success or failure; queued InstallQueueRuannalbe instances wait while it is set,
	 * which keeps root installs one at a time.
	 */
	private static boolean isQueueBusy = false;
	/**
	 * Picks the uninstall prompt text in uninstallEx and makes that dialog cancelable when false;
	 * uninstallEx sets it back to true at its end, so a false value lasts for one call.
	 */
	public static boolean isDefaultString = true;
	/**
	 * Type codes written to rootInstallCache and to RunDataCollector install records.
	 */
	public static String INSTALLED_TYPE_SYSTEM = "0";
	public static String INSTALLED_TYPE_ROOT = "1";
	/**
	 * Package name to the version number that SpecialAppFroDownloadConfig.get returned when
	 * addToInstallQueue queued it; an entry means a root install is pending or running, and
	 * InstallListener removes it on either outcome.
	 */
	public static Map<String,Integer> installWithRootQueue = new HashMap<String, Integer>();
	/**
	 * Package name to the apk most recently handed to doInstallApplication; a later call for the
	 * same package replaces the entry.
	 */
	private static Map<String,File> installList = new HashMap<String, File>();
	/**
	 * Package name to INSTALLED_TYPE_ROOT for each root install started through InstallListener;
	 * the entry is removed when that install fails.
	 */
	public static HashMap<String,String> rootInstallCache = new HashMap<String, String>();
	/**
	 * Created by init; receives what = 0 with the package name in obj and a version in arg1 and
	 * turns it into an EVENT_TYPE_APP_CHANGE event.
	 */
	private static Handler sysHandler;
	
	/**
	 * Keeps only the application context, so the static field does not hold on to an Activity.
	 */
	public PackageUtil(Context ctx){
		LogUtil.d(TAG, "PackageUtil"+ctx);
		mContext = ctx.getApplicationContext();	
	}
	
	public static void addFileToInstallList(String packageName, File file){
		installList.put(packageName, file);
	}
	
	public static File getFileFromInstallList(String packageName){
		return installList.get(packageName);
	}
	public PackageUtil(){
		LogUtil.d(TAG, "PackageUtil");
	}

	/**
	 * Packages with a silent or system uninstall in progress, keyed and valued by the package
	 * name; uninstallEx, uninstallExWithouDialog and UninstallSysTask add entries and the matching
	 * completions remove them.
	 */
	static Map<String,String> unInstallSilenceList = new HashMap<String, String>();
	public static Map<String,String> getUnInstallSilenceList(){
		return unInstallSilenceList;
	}
	
	/**
	 * Packages whose backup copy by backupEx is in progress, again mapped to themselves.
	 */
	private static Map<String,String> backupList = new HashMap<String, String>();
	public static Map<String,String> getBackupList(){
		return backupList;
	}
	
	/**
	 * Reports whether a root install of this package is queued with exactly this version; with "a"
	 * stored as 5, isInstalling("a", 5) is true and isInstalling("a", 6) is false. The stored
	 * Integer is unboxed for the comparison.
	 */
	public static boolean isInstalling(String packageName,int versionCode){
		boolean contain = installWithRootQueue.containsKey(packageName);
		if(!contain) return false;
		return installWithRootQueue.get(packageName)==versionCode?true:false;
	}
	/**
	 * Returns null when the package is not installed, because the lookup exception is swallowed.
	 */
	public static PackageInfo getPackageInfo(Context ctx, String packageName) {
		PackageManager packageManager = ctx.getPackageManager();

		PackageInfo info = null;
		try {
			info = packageManager.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
		}
		return info;
	}
	// 是否已经安装了该标识
	public static boolean hasInstalled(Context ctx, String packageName) {
		// A missing package makes getPackageInfo throw NameNotFoundException, which lands in the
		// catch and yields false.
		PackageManager packageManager = ctx.getPackageManager();
		try {

			PackageInfo info = packageManager.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			if (info != null) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
		}
		return false;
	}

	// 是否已经安装了该标识，当versionCode一致的时候才返回
	public static boolean hasInstalled(Context ctx, String packageName,
			int versionCode) {
		// True only when the installed package reports the same name and the same versionCode; any
		// lookup failure gives false.
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_ACTIVITIES);
			if (info != null && info.packageName.equals(packageName)
					&& info.versionCode == versionCode) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	// 获取安装version 侧面体现出是否安装
	public static int getInstalledVersionCode(Context ctx, String packageName) {
		// 0 doubles as "not installed", since a missing package throws and falls through to this
		// value.
		int version = 0;
		PackageManager packageManager = ctx.getPackageManager();
		try {
			PackageInfo info = packageManager.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			if (info != null) {
				return info.versionCode;
			}
		} catch (Exception e) {
		}
		return version;
	}

	// 是否已经安装了该标识，当versionCode一致的时候才返回
	public static boolean hasInstalled(Context ctx, PackageInfo pi) {
		// Compares the installed versionCode with the one carried by pi; a package that is not
		// installed throws and leaves the result false.
		boolean isExist = false;
		PackageManager pm = ctx.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo((pi).packageName,
					PackageManager.GET_ACTIVITIES);
			if (pi.versionCode == info.versionCode) {
				isExist = true;
			}
		} catch (Exception e) {
		}
		return isExist;
	}

	// 运行应用
	public static boolean runApplication(Context ctx, String packageName) {
		// Scans every launcher activity on the device and starts the first one whose application
		// package matches, so an app with no launcher entry yields false without starting
		// anything.
		boolean result = false;
		PackageManager pm = ctx.getPackageManager();
		try {
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
			for (ResolveInfo info : apps) {
				if (packageName
						.equals(info.activityInfo.applicationInfo.packageName)) {
					ComponentName componentName = new ComponentName(
							info.activityInfo.applicationInfo.packageName,
							info.activityInfo.name);

					mainIntent.setComponent(componentName);

					// NEW_TASK lets a non-Activity context, such as the application context, start
					// the activity.
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(mainIntent);
					result = true;
					break;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Returns true only when doInstallApplication runs; the system-installer branches and a
	 * signature mismatch all leave the result false, even though the installer may still open.
	 */
	public static boolean installApplication(Context ctx,File mainFile,AppTaskInfo bean){
		boolean result = false;
		// Directory and file permissions are changed first so the package parser and the installer
		// can read the apk.
		ResourceUtility.changeDirectoryPrivilege(mainFile.getAbsolutePath());
		PackageInfo pi = ArchiveInfoProvider.getArchiveInfo(ctx, mainFile.getAbsolutePath());
		// An apk that cannot be parsed, or an update of this app itself, always goes to the system
		// installer rather than the root queue.
		if (pi==null) {//解析apk失败
			installPackageBySystem(ctx,mainFile);
		}else if (ctx.getPackageName().equals(pi.packageName)){//要安装的是我们自己的应用
			installPackageBySystem(ctx,mainFile);
		}else if (hasInstalled(ctx, pi.packageName)){
			if(!checkSigned(ctx, mainFile.getAbsolutePath(),pi,bean)){
				return false;
			}else{
				result = doInstallApplication(ctx,mainFile,pi.packageName,bean);
			}
		}else{
			result = doInstallApplication(ctx,mainFile,pi.packageName,bean);
		}
		return result;
	}
	
	/**
	 * Chooses how to install and always returns true when it reaches the end, since exceptions
	 * inside the try are only printed; a failure to read or write the system setting before the
	 * try is thrown to the caller.
	 */
	public static boolean doInstallApplication(Context ctx,File mainFile,String packageName,AppTaskInfo bean){
		String oldstate = null;
		oldstate = Settings.System.getString(ctx.getContentResolver(),
					Settings.System.INSTALL_NON_MARKET_APPS);

		// The "unknown sources" setting is switched on for the duration of the call and restored
		// in the finally block; the restore happens as soon as the installer intent has been
		// started or the job queued.
		if (!"1".equals(oldstate)) {
				Settings.System.putString(ctx.getContentResolver(),
						Settings.System.INSTALL_NON_MARKET_APPS, "1");
		}
		if (handler == null)
			handler = new Handler();

		try {
			// The apk is recorded before any install path starts, so getFileFromInstallList can
			// find it later.
			addFileToInstallList(packageName, mainFile);
			
			// The root path is never used for this app's own package, which always goes to the
			// system installer.
			if(RootUtil.isPhoneRoot()&&!packageName.equals(ctx.getPackageName())){
				// The silent-install preference defaults to RootUtil.isExeRoot(); when it is off
				// and "not remind" is set the system installer is used, and otherwise the user is
				// asked through SlientInstallRuannalbe.
				if(PreferenceUtil.getBoolean(ctx, "SLIENT_INSTALL", RootUtil.isExeRoot())){
					addToInstallQueue(ctx,mainFile,packageName,bean);
				}else if(PreferenceUtil.getBoolean(ctx, "SLIENT_INSTALL_NOT_REMIND")){
					installPackageBySystem(ctx,mainFile);
				} else{
					handler.post(new SlientInstallRuannalbe(ctx,mainFile,packageName,bean));
				}
				
			}else{
				installPackageBySystem(ctx,mainFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (!"1".equals(oldstate)) {
				Settings.System.putString(ctx.getContentResolver(),
						Settings.System.INSTALL_NON_MARKET_APPS, oldstate);
			}
		}
		// The return value does not reflect whether the install works, as the outcome arrives
		// later through listeners or the system installer.
		return true;
	}
	

	/**
	 * Returns true only when the apk's signature matches the installed copy. On a mismatch it
	 * returns false after showing a dialog; any exception, such as the package not being
	 * installed, also yields false.
	 */
	private static boolean checkSigned(final Context ctx,final String path, PackageInfo packageInfo,final AppTaskInfo bean) {
		try {
			SignedReader reader = new SignedReader();
			final String packageName = packageInfo.packageName;
			ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(packageName, 0);
			boolean sameSignature = reader.compareSigned(ctx, packageName, path);
			if (!sameSignature) {
				// 添加文件如果是自带的话显示如下对话，如果非自带应用，按户选择是否卸载
				if (applicationInfo.sourceDir.startsWith("/system/")) {
					// A mismatched update of an app under /system/ cannot replace it, so this
					// version is stored as ignored forever (isForever 1) and the upgrade list is
					// told to refresh.
					String versionName = packageInfo.versionName;
					SoftNoupdateProvider provider = SoftNoupdateProvider.getInstancee(ctx);					
					TNoupdate t = new TNoupdate();
					t.setPackageName(packageName);
					t.setVersionName(versionName);
					t.setIsForever(1);
					// The in-memory update map and the open upgrade screen are updated only when
					// the provider insert returns a positive result.
					if(provider.insert(t)>0){
						Map<String, InstalledAppBean> map = InstalledAppUpdate.getMap();
						if(map.containsKey(packageInfo.packageName)){
							map.get(packageInfo.packageName).ignore = true;
							if(SoftUpgradedActivity.ignoreMap!=null){
								SoftUpgradedActivity.ignoreMap.put(packageInfo.packageName, t);
							}
							}
						//通知更新页面
						SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_UPGRADE);
					}
					// TYPE_SYSTEM_ALERT lets the dialog appear even though ctx may not be an
					// Activity.
					Dialog dialog = new SystemAlertDialog.Builder(
							ctx).setTitle(R.string.dialog_title).setMessage(
							R.string.noinstall_message).setPositiveButton(
							R.string.ok, null).create();
					dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					dialog.show();
					return false;
				} else {
					// For a non-system app the user may uninstall the installed copy; the install
					// then resumes once the removal broadcast arrives.
					final Dialog dialog = new SystemAlertDialog.Builder(ctx)
							.setTitle(R.string.dialog_title).setMessage(
									R.string.uninstall_message).setPositiveButton(
									R.string.regret, new OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												// Writes the private mShowing field of the dialog's
												// superclass through reflection before dismissing;
												// if the field is not found the exception is printed
												// and the dismiss still runs.
												Field field = dialog.getClass()
														.getSuperclass()
														.getDeclaredField(
																"mShowing");
												field.setAccessible(true);
												// 将mShowing变量设为true
												field.set(dialog, true);
											} catch (Exception e) {
												e.printStackTrace();
											}

											// Clearing the dismiss listener first keeps the
											// package listener registered, since that listener
											// must still see the removal broadcast after this
											// dialog closes.
											if (dialog != null) {
												((Dialog) dialog).setOnDismissListener(null);
												dialog.dismiss();
											}
											// The package to remove is read from the apk file at
											// path, which carries the same package name as the
											// installed copy.
											PackageUtil.uninstallApplication(ctx, path);
										}

									}).setNegativeButton(R.string.cancel,
									new OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												Field field = dialog.getClass()
														.getSuperclass()
														.getDeclaredField(
																"mShowing");
												field.setAccessible(true);
												// 将mShowing变量设为true
												field.set(dialog, true);
											} catch (Exception e) {
												e.printStackTrace();
											}
											if (dialog != null) {
												dialog.dismiss();
											}
										}
									}).create();
					dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					// Created on the calling thread, so its messages are handled on that thread's
					// Looper.
					Handler packageHandler = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							String action = (String) msg.obj;
							if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
								try {
									Field field = dialog.getClass()
											.getSuperclass().getDeclaredField(
													"mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为true
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// When the removal broadcast arrives the dialog is closed if still
								// showing and the same apk is installed again through
								// doInstallApplication.
								if (dialog!=null && dialog.isShowing())
									dialog.dismiss();
								doInstallApplication(ctx,new File(path),packageName,bean);
							}
						}
					};
					// The listener is keyed by package name and is removed by the dismiss listener
					// below, so cancelling the dialog stops the reinstall.
					PackageChangeReceiver.registerListener(packageName,packageHandler);
					dialog.show();
					dialog.setOnDismissListener(new OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							PackageChangeReceiver.unregisterListener(packageName);	
						}
					});
				}
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private static Intent openApp(Context ctx,String packageName){
		//由包名完成跳转
		Intent i = null;
		// Builds an explicit launch intent for the first launcher activity of the package, or
		// returns null when the package has none.
		PackageInfo pi = null;
		try {
			pi = ctx.getPackageManager().getPackageInfo(packageName, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);
		List<ResolveInfo> apps = ctx.getPackageManager().queryIntentActivities(resolveIntent, 0);
		// The loop stops after the first element whatever it holds, so only the first matching
		// activity is used.
		for(ResolveInfo ri : apps){
			if(ri!=null){
				String className = ri.activityInfo.name;
				i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(packageName, className);
				i.setComponent(cn);
			}
			break;
		}
		return i;
	}
	
	/**
	 * 设置系统自带的安装完成的Notification的通知栏图片，递归方式，会找出第一个ImageView并设置该图片
	 */
	private static boolean setNotificationImage(Notification notification, ViewGroup gp, Drawable icon){
		// Walks the notification's inflated layout and writes the app icon into the first
		// ImageView it finds; the search descends only into the first ViewGroup child it meets and
		// returns that branch's result.
		boolean setInstallIcon = false;
		int count = gp.getChildCount();
		for(int i=0; i<count; i++){
			if(gp.getChildAt(i) instanceof ImageView){
				notification.contentView.setImageViewBitmap(((ImageView)gp.getChildAt(i)).getId(), BitmapUtil.drawableToBitmap(icon));
				setInstallIcon = true;
				break;
			}else if(gp.getChildAt(i) instanceof ViewGroup){
				setInstallIcon = setNotificationImage(notification, (ViewGroup)gp.getChildAt(i), icon);
				break;
			}
		}
		return setInstallIcon;
	}
	
	/**
	 * Posts an "install finished" notification with the app's label and icon; nothing is shown
	 * when PdNotifications.hideNotify is set or the package cannot be looked up.
	 */
	public static void notifyInstallFinish(Context ctx,String packageName){
		if(!PdNotifications.hideNotify){
			PackageManager pm = ctx.getPackageManager();
			CharSequence label = "";
			Drawable icon = null;
			ApplicationInfo app = null;
			try {
				app = pm.getApplicationInfo(packageName, 0);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			if(app!=null){
				label = pm.getApplicationLabel(app);
				icon = pm.getApplicationIcon(app);
				
				NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
				// The constructor with icon, ticker and time together with setLatestEventInfo
				// builds the standard layout that setNotificationImage patches afterwards.
				Notification notification = new Notification(R.drawable.teltatro_icon, label,
						System.currentTimeMillis());
				// FLAG_AUTO_CANCEL removes the notification once it is tapped.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// When the app has no launcher activity an empty Intent is wrapped instead, so the
				// notification still has a content intent.
				Intent notificationIntent = openApp(ctx,packageName);// 点击该通知后要跳转的Activity
				PendingIntent contentIntent = null;
				if(notificationIntent!=null){
					contentIntent = PendingIntent.getActivity(ctx, 0,
							notificationIntent, 0);
				}else{
					contentIntent = PendingIntent.getActivity(ctx, 0,
							new Intent(), 0);
				}
				notification.contentIntent = contentIntent;
				notification.tickerText = label.toString() + ctx.getText(R.string.install_finished);
				notification.setLatestEventInfo(ctx, label, ctx.getText(R.string.install_finished), contentIntent);
				if(icon!=null){
					LinearLayout l = new LinearLayout(ctx);
					// The RemoteViews are inflated into a throwaway LinearLayout only to find the
					// view id of the first ImageView.
					ViewGroup contentRoot = (ViewGroup) notification.contentView.apply(ctx, l);
					setNotificationImage(notification, contentRoot, icon);
				}
				try{
					// The id is the label's hashCode, so two apps with the same label replace each
					// other's notification.
					mNM.notify(label.hashCode(), notification);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	//弹出对话框，询问用户是否需要使用静默安装
	private static void installpackageSlientDialog(final Context ctx,final File mainFile,final String packageName,final AppTaskInfo bean){
		// Both preferences default to false here, unlike doInstallApplication where the silent
		// flag defaults to RootUtil.isExeRoot().
		final boolean slient_install = PreferenceUtil.getBoolean(ctx,
				"SLIENT_INSTALL", false);
		final boolean slient_install_not_remind = PreferenceUtil.getBoolean(ctx,
				"SLIENT_INSTALL_NOT_REMIND", false);
		// Without "not remind" the question dialog is shown; otherwise the stored choice is
		// applied directly.
		if(!slient_install_not_remind){
			installPackageSlient(ctx,mainFile,packageName,bean);
		}else{
			if(slient_install){
				addToInstallQueue(ctx, mainFile,packageName,bean);
			}else{
				installPackageBySystem(ctx,mainFile);
			}
		}
	}

	/**
	 * Asks once whether to install silently; the answer and the "do not remind" checkbox are saved
	 * as preferences, and the chosen install path starts right away.
	 */
	private static void installPackageSlient(final Context ctx,
			final File mainFile, final String packageName, final AppTaskInfo bean) {
		// Set before the dialog is built; both buttons clear it, and the dialog is not cancelable,
		// so only a button can end the wait of other SlientInstallRuannalbe instances.
		isDialogShow = true;
		LinearLayout container = new LinearLayout(ctx);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Padding is given in raw pixels, not density-independent units.
		container.setPadding(10, 0, 10, 0);

		// 对话框说明信息
		TextView content = new TextView(ctx);
		content.setText(R.string.install_prompt_slient_content);
		content.setTextColor(ctx.getResources().getColor(R.color.font_black));
		content.setTextSize(18);
		content.setLayoutParams(new LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		container.addView(content);

		// 不在提示 check
		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		final CheckBox box = new CheckBox(ctx);
		box.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// "Do not remind" starts checked, so a plain OK makes silent install the saved default.
		box.setChecked(true);
		ll.addView(box);

		final TextView remind = new TextView(ctx);
		remind.setText(R.string.install_prompt_not_remind);
		remind.setTextColor(ctx.getResources().getColor(R.color.font_black));
		remind.setTextSize(18);
		remind.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		ll.addView(remind);

		container.addView(ll);
		Dialog dialog = new SystemAlertDialog.Builder(ctx)
				.setTitle(R.string.confirm_install).setView(container)
				.setCancelable(false).setPositiveButton(
						R.string.ok, new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// OK turns silent install on and queues the root install.
								PreferenceUtil.putBoolean(ctx,
										"SLIENT_INSTALL", true);
								PreferenceUtil
										.putBoolean(
												ctx,
												"SLIENT_INSTALL_NOT_REMIND",
												box.isChecked());
								addToInstallQueue(ctx, mainFile,
										packageName, bean);
								isDialogShow = false;
							}

						}).setNegativeButton(
						R.string.cancel, new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel turns silent install off and opens the system installer.
								PreferenceUtil.putBoolean(ctx,
										"SLIENT_INSTALL",false);
								PreferenceUtil
										.putBoolean(
												ctx,
												"SLIENT_INSTALL_NOT_REMIND",
												box.isChecked());
								installPackageBySystem(ctx, mainFile);
								isDialogShow = false;
							}

						}).create();
		
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
	/**
	 * Opens the system package installer for the apk; any failure to start it shows an
	 * install-failure toast instead of throwing.
	 */
	public static void installPackageBySystem(Context ctx,File mainFile) {
		try {
			ResourceUtility.changeDirectoryPrivilege(mainFile.getAbsolutePath());
			Uri data = Uri.fromFile(mainFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(data, "application/vnd.android.package-archive");
			// From API 19 on, when the main screen is still alive, the installer is started from
			// that Activity without NEW_TASK; otherwise ctx starts it in a new task.
			Context mainCtx = MainActivity.getMainActContext();
			// 4.4及以上且主界面还在时，由主界面启动安装
			if(SystemVal.sdk>=android.os.Build.VERSION_CODES.KITKAT && mainCtx instanceof MainActivity && !((MainActivity)mainCtx).isFinishing()){
				mainCtx.startActivity(intent);
			} else{
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(ctx,ctx.getString(R.string.install_failure));
		}
	}
	/**
	 * Opens the system uninstaller for the package named inside the apk at filePath; an unreadable
	 * archive, a missing name or the name "android" shows a message toast instead.
	 */
	public static void uninstallApplication(Context ctx,String filePath) {

		PackageInfo pi = ArchiveInfoProvider.getArchiveInfo(ctx, filePath);
		if (pi == null || pi.packageName == null || pi.packageName.equals("android")) {
				Toast.makeText(ctx, ctx.getResources().getString(R.string.uninstall_message_huawei),Toast.LENGTH_LONG).show();
		} else {
			try {
				Uri uri = Uri.fromParts("package", pi.packageName, null);
				Intent it = new Intent(Intent.ACTION_DELETE, uri);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(ctx,ctx.getString(R.string.uninstall_failure) );
			}
		}
	}
    /**
     * Starts the system uninstaller with a package: URI; exceptions are printed and not passed on.
     */
    public static void uninstall(final Context context, final String pkgName) {
    	 try {
	    	 Uri packageURI = Uri.parse("package:"+pkgName);
	    	 Intent uninstallIntent =
	    	 new Intent(Intent.ACTION_DELETE,packageURI);
	    	 context.startActivity(uninstallIntent);
    	}catch (Exception e){
    		e.printStackTrace();
    	}
    }
    /**
     * Progress of a silent uninstall as reported by uninstallEx, uninstallExWithouDialog and
     * uninstallSilence.
     */
    public static interface CallBack{
    	void OnStartUninstall(String pkgName);
    	void OnFinishUninstall(String pkgName);
    	void OnFailUninstall(String pkgName);
    	void OnCancelUninstall(String pkgName);
    }
	/**
	 * On a rooted phone asks for confirmation and then uninstalls through a root command with
	 * CallBack updates; without root it opens the system uninstaller and no CallBack method is
	 * called.
	 */
	public static void uninstallEx(final Context ctx, final String pkgName, String appName, final CallBack callBack){
		
		// appName fills the placeholder in the chosen prompt string.
		final String message = ctx.getResources().getString(isDefaultString? R.string.uninstall_prompt:R.string.uninstall_slide, appName);
		boolean cancel = !isDefaultString;
		if (RootUtil.isPhoneRoot()) {
			new SystemAlertDialog.Builder(ctx)
			.setInverseBackgroundForced(true).setTitle(R.string.confirm_install)
				.setMessage(message).setCancelable(cancel)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						callBack.OnStartUninstall(pkgName);
						// The package is listed as being silently removed before the command
						// starts; uninstallSilence removes it on either outcome.
						unInstallSilenceList.put(pkgName, pkgName);
						dialog.dismiss();
						uninstallSilence(ctx, pkgName, callBack);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						callBack.OnCancelUninstall(pkgName);
						dialog.dismiss();
					}
				}).create().show();
		} else {
			uninstall(ctx, pkgName);
		}
		// Reset after every call, so setting isDefaultString to false affects only the next
		// uninstallEx.
		isDefaultString = true;
	}

	/**
	 * Same as uninstallEx without the confirm dialog: on a rooted phone the uninstall starts at once.
	 */
	public static void uninstallExWithouDialog(final Context ctx, final String pkgName, String appName, final CallBack callBack){
		// Without root no CallBack method is called; the system uninstaller takes over.
		if (RootUtil.isPhoneRoot()) {
			callBack.OnStartUninstall(pkgName);
			unInstallSilenceList.put(pkgName, pkgName);
			uninstallSilence(ctx, pkgName, callBack);
		} else {
			uninstall(ctx, pkgName);
		}
	}
	
	/**
	 * Deletes the .odex and .apk copies that backupEx put in the recycle directory for this app,
	 * skipping files that are not there.
	 */
	static void delectApp(Context mContext,InstalledAppBean appBean){
		String filepath = null;
		String apkName = null;
		String delectFileDir = null;
		filepath = appBean.packageInfo.applicationInfo.publicSourceDir;
		File deletFile = new File(filepath);
		String fileName = deletFile.getName();
		// The base name comes from the installed apk path, for example /system/app/Foo.apk gives
		// Foo; a file name without ".apk" makes substring throw.
		apkName = fileName.substring(0, fileName.indexOf(".apk"));
		delectFileDir = SystemConst.PATH_PREUNINSTALL_RECYCLE + apkName + ".odex";
		File file = new File(delectFileDir);
		if (file != null && file.exists()) {
			file.delete();
		}
		delectFileDir = SystemConst.PATH_PREUNINSTALL_RECYCLE + apkName + ".apk";
		file = new File(delectFileDir);
		if (file != null && file.exists()) {
			file.delete();
		}
	}
	/**
	 * Progress of backupEx and uninstallSysEx, always delivered on the Looper of the thread that
	 * called them.
	 */
	public static interface TaskCallBack{
		void OnStartCallBack(InstalledAppBean appBean);
		void OnSuccessCallBack(InstalledAppBean appBean);
		void OnFailCallBack(InstalledAppBean appBean);
	}
	/**
	 * On a rooted phone copies the app's .odex, when present, and then its .apk into the recycle
	 * directory in the background; nothing happens without root.
	 */
	public static void backupEx(final InstalledAppBean appBean,final Context mContext, final TaskCallBack taskCallBack){
		if (RootUtil.isPhoneRoot()) {
			// Message codes: 0 start, 1 success, 2 failure; failure also deletes any partial
			// copies through delectApp before the callback.
			final Handler loseHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						if(taskCallBack!=null){
							taskCallBack.OnStartCallBack(appBean);
						}
						break;
					case 1:
						if(taskCallBack!=null){
							taskCallBack.OnSuccessCallBack(appBean);
						}
						break;
					case 2:
						delectApp(mContext,appBean);
						if(taskCallBack!=null){
							taskCallBack.OnFailCallBack(appBean);
						}		
						break;
					default:
						break;
					}
					
				}
				
			};
			// The AsyncTask and the Handler above bind to the calling thread, so this should be
			// called from a thread with a Looper, normally the main thread.
			new AsyncTask<String, String, String[]>(){

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The package stays in backupList from before the copy starts until
					// onPostExecute.
					backupList.put(appBean.packageName, appBean.packageName);
				}
				
				@Override
				protected String[] doInBackground(String... arg0) {
					loseHandler.sendEmptyMessage(0);
					File backFile = new File(appBean.packageInfo.applicationInfo.publicSourceDir);
					String fileName = backFile.getName();
					String apkName = fileName.substring(0, fileName.indexOf(".apk"));
					
					String oldPathFileDir = backFile.getParent()
							+ "/" + apkName + ".odex";
					File oldFile = new File(oldPathFileDir);
					String newPathFileDir = SystemConst.PATH_PREUNINSTALL_RECYCLE + apkName + ".odex";
					// A source file that does not exist is skipped as a success; only a failed
					// copy of an existing file reports failure.
					if(oldFile.exists() && !FileUtil.copy(oldPathFileDir, newPathFileDir)){
						loseHandler.sendEmptyMessage(2);
					}else{
						oldPathFileDir = backFile.getParent()
								+ "/" + apkName + ".apk";
						oldFile = new File(oldPathFileDir);
						newPathFileDir = SystemConst.PATH_PREUNINSTALL_RECYCLE + apkName + ".apk";
						// The .apk is copied only after the .odex step succeeded, so a failure
						// there never reaches this copy.
						if(oldFile.exists() && !FileUtil.copy(oldPathFileDir, newPathFileDir)){
							loseHandler.sendEmptyMessage(2);
						}else{
							loseHandler.sendEmptyMessage(1);
						}
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(String[] result) {
					super.onPostExecute(result);
					backupList.remove(appBean.packageName);
				}
				
			}.execute();
		}
	}
	
	
	/**
	 * On a rooted phone deletes the system app's files through UninstallSysTask; nothing happens
	 * without root.
	 */
	public static void uninstallSysEx(final InstalledAppBean appBean,final Context mContext,  TaskCallBack taskCallBack){
		if (RootUtil.isPhoneRoot()) {
			new UninstallSysTask(appBean, mContext, taskCallBack).execute();
		}
	}
	
	
	/**
	 * Removes the package and its data through pm uninstall; on any failure it falls back to the
	 * system uninstaller and also reports OnFailUninstall.
	 */
	public static void uninstallSilence(final Context ctx, final String pkgName, final CallBack callBack){
		mContext = ctx.getApplicationContext();	
		// mContext is set just above because asyncRunCommand reads it in the background.
		PackageUtil.removePackage(pkgName, new PackageOperationListener() {
			
			@Override
			public void onSuccess() {
				unInstallSilenceList.remove(pkgName);
				if(callBack!=null){
					callBack.OnFinishUninstall(pkgName);
				}
			}
			
			@Override
			public void onFailed(boolean noRoot,String errorMsg) {
				unInstallSilenceList.remove(pkgName);
				PackageUtil.uninstall(ctx, pkgName);
				if(callBack!=null){
					callBack.OnFailUninstall(pkgName);
				}	
			}
		});
	}
	
	/**
	 * Must run on a thread with a Looper, and before any root install, since addToInstallQueue and
	 * InstallListener send to sysHandler without a null check.
	 */
	public static void init() {
		sysHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String packageName = (String) msg.obj;
				int versionCode = msg.arg1;
				AppTask task = TaskHelper.seachAppTask(packageName, versionCode);
				Intent data = new Intent();
				if (task != null) {
					// Task info and state are attached only when a download task exists for this
					// package and version; packageName, versionCode and the postByResourceApply
					// marker are always sent.
					data.putExtra("info", task.getInfo());
					data.putExtra("state", task.getState());
				}
				data.putExtra("packageName", packageName);
				data.putExtra("versionCode", versionCode);
				data.putExtra("postByResourceApply", true);
				SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_APP_CHANGE,data);
			}
		};
	}

	/**
	 * Queues a root install once per package: a package already in installWithRootQueue is ignored
	 * until its install ends. Synchronized so two callers cannot both pass the containsKey check.
	 */
	public static synchronized void addToInstallQueue(final Context ctx,final File mainFile,final String packageName,AppTaskInfo bean){
		try {
			if (!installWithRootQueue.keySet().contains(packageName)) {
				PackageInfo packageInfo = ApplicationUtil.getArchiveInfo(ctx, mainFile.getAbsolutePath());
				// The version stored is the one SpecialAppFroDownloadConfig.get returns for the
				// archive's versionCode, and isInstalling compares against that value.
				installWithRootQueue.put(packageName,SpecialAppFroDownloadConfig.get(packageName, packageInfo.versionCode));
				Message msg = new Message();
				msg.what = 0;
				msg.obj = packageName;
				msg.arg1 = packageInfo.versionCode;
				// Tells listeners right away that the package entered the queue, through an
				// EVENT_TYPE_APP_CHANGE event.
				sysHandler.sendMessage(msg);
				if(handler==null){
					handler = new Handler();
				}
				// Posted on the shared handler; the runnable waits until no other root install is
				// running.
				handler.post(new InstallQueueRuannalbe(ctx,mainFile,packageName,bean));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 利用root权限静默安装apk
	 */
	private static void installPackageWithRoot(Context ctx,File mainFile,String packageName,AppTaskInfo bean){
		// Marked busy on the handler thread before the task starts, so the next queued runnable
		// that checks sees it set and waits.
		isQueueBusy = true;
		mContext = ctx.getApplicationContext();
		
		String path = mainFile.getAbsolutePath();
		// The "delete after installed" preference decides whether the apk is deleted or moved back
		// after a successful install.
		PackageUtil.installPackage(path, packageName,
				new InstallListener(ctx,path,packageName,bean),PreferenceUtil.getBoolean(ctx,
						"DELETE_AFTER_INSTALLED", PreferenceUtil.DEFAULT_DELETE_AFTER_INSTALLED));
	}

	/**
	 * Receives the result of one queued root install, frees the queue and records the outcome; a
	 * failure falls back to the system installer or, on lack of storage, to a dialog.
	 */
	private static class InstallListener implements PackageOperationListener{
		
		private File mFile;
		private String mPackageName;
		private Context mContext;
		private int mVersionCode;
		private AppTaskInfo mBean;
		
		public InstallListener(Context ctx,String path,String packageName,AppTaskInfo bean){
			mFile = new File(path);
			mContext = ctx;
			mPackageName = packageName;
			try{
				// A version code that is missing or not a number becomes 0, which is then used to
				// look up the download task on failure.
				mVersionCode = Integer.valueOf(bean.getVersionCode());
			}catch(Exception e){
				mVersionCode = 0;
			}
			mBean = bean;
			rootInstallCache.put(mPackageName, INSTALLED_TYPE_ROOT);
		}
		@Override
		public void onSuccess() {
			// The busy flag is cleared first so the next queued install can start on its next 1000
			// ms check.
			isQueueBusy = false;
			installWithRootQueue.remove(mPackageName);
	        PackageInfo packageInfo = getPackageInfo(mContext, mPackageName);
	        // The version is re-read from the installed package, replacing the one parsed from the
	        // bean.
	        mVersionCode = SpecialAppFroDownloadConfig.get(mPackageName, packageInfo.versionCode);
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = mVersionCode;
			msg.obj = mPackageName;
			sysHandler.sendMessage(msg);
			if(mPackageName!=null){
				notifyInstallFinish(mContext, mPackageName);
			}
			// The download task for this package and version is removed, and its file is deleted
			// only when the preference says so.
			boolean delete = PreferenceUtil.getBoolean(mContext, "DELETE_AFTER_INSTALLED", PreferenceUtil.DEFAULT_DELETE_AFTER_INSTALLED);
			AppTaskInfo info = new AppTaskInfo();
			info.setPackageName(mPackageName);
			info.setVersionCode(mVersionCode);
			AppTask task = TaskHelper.seachAppTask(mPackageName, mVersionCode);
			if(task!=null){
				AppTaskInfo appInfo = task.getInfo();
				try {
					RunDataCollector.getInstance().addInstallRecord(appInfo.getDownType(), INSTALLED_TYPE_ROOT, appInfo.getPackageName(), "ok");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			TaskHelper.delete(info, delete);
			NdWrapAnalytics.onEvent(Teltatro.mCtx, 150135);
			Intent data = new Intent();
			data.putExtra("packageName", mPackageName);
			data.putExtra("root", true);
			data.putExtra("success", true);
			SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_INSTALL, data);
		}

		@Override
		public void onFailed(boolean noRoot,String errorMsg) {
			// The queue entry and busy flag are cleared on failure too, so the package can be
			// queued again.
			installWithRootQueue.remove(mPackageName);
			isQueueBusy = false;
			// noRoot means the command could not run at all, so silent install is turned off for
			// later installs.
			if(noRoot){
				PreferenceUtil.putBoolean(mContext, "SLIENT_INSTALL", false);
				ToastUtil.showToast(mContext, R.string.install_slient_failed);
			}
			rootInstallCache.remove(mPackageName);
			AppTask task = TaskHelper.seachAppTask(mPackageName, mVersionCode);
			if (task != null) {
				AppTaskInfo appInfo = task.getInfo();
				ReportForInstall.reportInstallFailed(appInfo, errorMsg);
				try {
					RunDataCollector.getInstance().addInstallRecord(appInfo.getDownType(), INSTALLED_TYPE_ROOT, appInfo.getPackageName(), errorMsg);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Incremental-update tasks report a different analytics event than full installs.
				if(appInfo.getTaskType()== AppTaskInfo.TaskType.APP_INCREASE){
					NdWrapAnalytics.onEvent(Teltatro.mCtx, 150140);
				}else{
					NdWrapAnalytics.onEvent(Teltatro.mCtx, 150136);
				}
			}
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = mVersionCode;
			msg.obj = mPackageName;
			sysHandler.sendMessage(msg);
			// The exact text matches both a pm failure line and InsufficientStorageRunnable's
			// message, so both lead to the storage dialog; every other failure opens the system
			// installer with the same file.
			if(errorMsg.equals("Failure [INSTALL_FAILED_INSUFFICIENT_STORAGE]")){
				noSpaceErrorOperate(mContext,mFile.getAbsolutePath());
			}else{
				installPackageBySystem(mContext,mFile);
			}	
		}
		
	}
	
	/**
	 * Offers three choices after a lack-of-storage failure: open the settings app list, install
	 * through the system installer anyway, or cancel.
	 */
	public static void noSpaceErrorOperate(final Context context,final String file){
		Dialog dialog = new SystemAlertDialog.Builder(context)
				.setTitle(R.string.dialog_title)
				.setMessage(R.string.no_space_error_message)
				.setPositiveButton(R.string.clean_space, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setAction("android.intent.action.MAIN");
							// The settings component is named explicitly; a failure to start it is
							// only printed.
							intent.setClassName("com.android.settings", "com.android.settings.ManageApplications");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// After dismiss, the private mShowing field of the dialog's superclass
							// is written through reflection, false here and true in the other
							// buttons; a missing field is only printed.
							Field field = dialog.getClass().getSuperclass().getDeclaredField(
									"mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为false，表示对话框已关闭
							field.set(dialog, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNeutralButton(R.string.next_install_willbe, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file path is the original apk location, which InstallResultListener
						// has already restored by this point.
						PackageUtil.installPackageBySystem(context, new File(file));
						try {
							dialog.dismiss();
							Field field = dialog.getClass().getSuperclass().getDeclaredField(
									"mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为true
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton(R.string.cancel, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.dismiss();
							Field field = dialog.getClass().getSuperclass().getDeclaredField(
									"mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为true
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	/**
	 * Runs one queued root install, reposting itself every 1000 ms on the shared handler while
	 * another install holds isQueueBusy.
	 */
	private static class InstallQueueRuannalbe implements Runnable{
		private Context mContext;
		private File mFile;
		private String mPackageName;
		private AppTaskInfo mBean;
		public InstallQueueRuannalbe(Context ctx,File file ,String packageName ,AppTaskInfo bean){
			mContext = ctx.getApplicationContext();
			mFile = file;
			mPackageName = packageName;
			mBean = bean;
		}
		@Override
		public void run() {
			// No limit on retries: it keeps waiting as long as the flag stays set.
			if(isQueueBusy){
				handler.postDelayed(this, 1000);
			}else{
				installPackageWithRoot(mContext, mFile, mPackageName, mBean);
			}	
		}
		
	}
	
	/**
	 * Shows the silent-install question for one apk, waiting in 1000 ms steps while another such
	 * dialog is on screen.
	 */
	static class SlientInstallRuannalbe implements Runnable {
		private Context mContext;
		private File mFile;
		private String mPackageName;
		private AppTaskInfo mBean;

		public SlientInstallRuannalbe(Context ctx, File file, String packageName, AppTaskInfo bean) {
			mContext = ctx.getApplicationContext();
			mFile = file;
			mPackageName = packageName;
			mBean = bean;
		}

		@Override
		public void run() {
			if(isDialogShow){
				handler.postDelayed(this, 1000);
			}else{
				installpackageSlientDialog(mContext,mFile,mPackageName,mBean);
			}
		}

	}
	/**
	 * Turns the raw output of a root pm command into PackageOperationListener calls; subclasses
	 * may override onSuccess() and onError(), which run before the wrapped listener.
	 */
	static class CommonRootCommandListener implements RootCommandListener{
		PackageOperationListener mListener;
		public CommonRootCommandListener(PackageOperationListener listener){
			mListener = listener;
		}
		@Override
		public void onSuccess(String[] result) {
			// The first output element containing "Success" counts as success.
			if((result[0]!=null &&result[0].indexOf("Success")!=-1)){
				onSuccess();
				mListener.onSuccess();

			}else{
				// Otherwise the second element is read line by line and the first line containing
				// "Failure" becomes the error, for example "Failure
				// [INSTALL_FAILED_INSUFFICIENT_STORAGE]"; with no such line the whole second
				// element is passed on.
				if(result[1]!=null){
					StringReader sr = new StringReader(result[1]);	
					BufferedReader br = new BufferedReader(sr);
					String line;
					try {
						while((line = br.readLine())!=null){
							if(line.contains("Failure")){
								onError(line);
								mListener.onFailed(false, line);
								return;
							}
						}
						onError(result[1]);
						mListener.onFailed(false, result[1]);
						return;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Reached when the second element is null or reading it threw, which gives the
				// fixed "Cmd Return Error" message.
				onError("Cmd Return Error");
				mListener.onFailed(false, "Cmd Return Error");
			}
		}

		/**
		 * Hooks for subclasses; empty here.
		 */
		protected void onSuccess(){}
		protected void onError(String error){}

		@Override
		public void onFailed() {
			// Called when RootUtil returned no output at all, reported with noRoot set.
			mListener.onFailed(true,"Root Not Pass");
		}
		
	}
	/**
	 * Runs the command through RootUtil in an AsyncTask and reports on the thread that started it;
	 * a RootException leaves the result null, which is reported as onFailed.
	 */
	private static void asyncRunCommand(final String command, final RootCommandListener listener){
		new AsyncTask<String, String, String[]>(){

			@Override
			protected String[] doInBackground(String... arg0) {
                String[] resultText = null;
				try {
					resultText = RootUtil.RootCommand(mContext,command);
				} catch (RootUtil.RootException e) {
				}
                return resultText;
			}		
			
			@Override
			protected void onPostExecute(String[] result) {
				// A null result means the command never produced output, so onFailed is called
				// instead of onSuccess.
				if(result==null){
					listener.onFailed();
				}else{
					listener.onSuccess(result);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	/**
	 * Runs the command on the current thread, which must not be the main thread, and posts the
	 * listener call to uiHandler; InstallTask calls it from doInBackground.
	 */
	static void runCommandBackground(Handler uiHandler, final String command, final RootCommandListener listener)  {
        String[] resultText = null;
		try {
			resultText = RootUtil.RootCommand(mContext,command);
		} catch (RootUtil.RootException e) {
		}
        // A RootException or null output is reported as onFailed, on the handler's thread.
        if(resultText==null){
			uiHandler.post(new Runnable() {
	            @Override
	            public void run(){
	            	listener.onFailed();  
	            }  
	        });
		}else{
			final String[] result = resultText;
			uiHandler.post(new Runnable() {
	            @Override
	            public void run(){
	            	listener.onSuccess(result);  
	            }  
	        });
		}
	}
	
	/**
	 * 把apk移到临时文件后用root权限执行pm install
	 */
	private static class InstallTask extends AsyncTask<String, String, String>{
		/**
		 * Original apk path; the file is moved away while the install runs and
		 * InstallResultListener puts it back when needed.
		 */
		private final String path;
		/**
		 * Created by installPackage on the calling thread; results and the storage failure are
		 * posted to it.
		 */
		private final Handler handler;
		private final String packageName;
		private final PackageOperationListener listener;
		private final boolean deleteFile;
		
		InstallTask(String path, Handler handler, String packageName, PackageOperationListener listener, boolean deleteFile){
			this.path = path;
			this.handler = handler;
			this.packageName = packageName;
			this.listener = listener;
			this.deleteFile = deleteFile;
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Before API 8 the apk is copied into internal storage first, so at least twice its
			// size must be free there: a 10 MB apk needs 20 MB.
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
				long avaiableSpace = FileUtil.getAvailableSpace(mContext.getFilesDir().getAbsolutePath());
				long neaded = 2*new File(path).length();
				if(avaiableSpace<neaded) {
					handler.post(new InsufficientStorageRunnable(this, listener));
					return null;
				}
			}
			Random random = new Random();			
			// The temporary name joins the current time in milliseconds and a number from 0 to
			// 999, for example the tmp dir plus 1700000000000 and 42 plus ".apk"; any old file
			// with that name is deleted before the move.
			String tmpApk = ItemType.SOFT.getTmpDir()+System.currentTimeMillis()+random.nextInt(1000)+".apk";
			FileUtil.delele(tmpApk);
			// From here the apk is not at its original path until InstallResultListener moves it
			// back or deletes it.
			FileUtil.moveFile(path, tmpApk);
			
			StringBuilder command = new StringBuilder();
			// Before API 8 the command copies the apk into the files directory with cat, installs
			// it with pm install -r and then removes the copy, each step running only if the
			// previous one succeeded; later versions install the temporary file directly.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
				String temDataFile = mContext.getFilesDir().getAbsolutePath()
						+ "/" + packageName +".apk";
				command.append("cat ");
				command.append(shellQuote(tmpApk));
				command.append(" > ");
				command.append(shellQuote(temDataFile));
				command.append(" && ");
				command.append("pm install -r ");
				command.append(shellQuote(temDataFile));
				command.append(" && rm ");
				command.append(shellQuote(temDataFile));
			} else {
				command.append("pm install -r ");
				command.append(shellQuote(tmpApk));
			}
			// Every path is passed through shellQuote so spaces or quotes in names cannot split
			// the shell command.
			runCommandBackground(handler, command.toString(), new InstallResultListener(this, listener, deleteFile, tmpApk, path));
			return null;
		}

	}
	
	/**
	 * Deletes a system app's .odex, if present, and then its .apk through FileUtil.deleteSysFile,
	 * reporting progress through UninstallSysHandler.
	 */
	private static class UninstallSysTask extends AsyncTask<String, String, String[]>{
		
		private final Context context;
		private final InstalledAppBean appBean;
		final Handler loseHandler;
		
		UninstallSysTask(InstalledAppBean appBean,final Context context, TaskCallBack taskCallBack){
			this.appBean = appBean;
			this.context = context;
			loseHandler = new UninstallSysHandler(this, taskCallBack, appBean, context);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The package is listed in unInstallSilenceList until onPostExecute removes it,
			// whatever the outcome.
			unInstallSilenceList.put(appBean.packageName, appBean.packageName);
		}
		
		@Override
		protected String[] doInBackground(String... arg0) {
			loseHandler.sendEmptyMessage(0);
			// deletFile is reused for the .odex file, whose parent is the same directory, so the
			// .apk path below is built in the app's own directory.
			File deletFile = new File(appBean.packageInfo.applicationInfo.publicSourceDir);
			String fileName = deletFile.getName();
			String apkName = fileName.substring(0, fileName.indexOf(".apk"));
			String delectFileDir = deletFile.getParent()
					+ "/" + apkName + ".odex";
			deletFile = new File(delectFileDir);
			// A missing file counts as deleted; only a failed delete of an existing file sends
			// failure.
			if(deletFile.exists() && !FileUtil.deleteSysFile(context,delectFileDir)){
				loseHandler.sendEmptyMessage(2);
			}else{
				delectFileDir = deletFile.getParent()
						+ "/" + apkName + ".apk";
				deletFile = new File(delectFileDir);
				if(deletFile.exists() && !FileUtil.deleteSysFile(context,delectFileDir)){
					loseHandler.sendEmptyMessage(2);
				}else{
					loseHandler.sendEmptyMessage(1);
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			unInstallSilenceList.remove(appBean.packageName);
		}
		
	}
	
	/**
	 * Relays UninstallSysTask progress on the Looper of the thread that built the task: 0 start, 1
	 * success, 2 failure; failure also deletes the recycle-directory copies through delectApp.
	 */
	private static class UninstallSysHandler extends Handler{
		
		final UninstallSysTask uninstallTask;
		private final InstalledAppBean appBean;
		private final Context context;
		private final TaskCallBack taskCallBack;
		
		UninstallSysHandler(UninstallSysTask task, TaskCallBack back, InstalledAppBean bean, Context ctx){
			uninstallTask = task;
			taskCallBack = back;
			appBean = bean;
			context = ctx;
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (taskCallBack != null) {
					taskCallBack.OnStartCallBack(appBean);
				}
				break;
			case 1:
				if (taskCallBack != null) {
					taskCallBack.OnSuccessCallBack(appBean);
				}
				break;
			case 2:
				delectApp(context, appBean);
				if (taskCallBack != null) {
					taskCallBack.OnFailCallBack(appBean);
				}
				break;
			default:
				break;
			}

		}
		
	}
	
	/**
	 * Reports lack of storage with the same message pm would print, so InstallListener handles
	 * both cases the same way.
	 */
	private static class InsufficientStorageRunnable implements Runnable {
		
		final InstallTask outerTask;
		private final PackageOperationListener listener;
		
		InsufficientStorageRunnable(InstallTask task, PackageOperationListener listener) {
			outerTask = task;
			this.listener = listener;
		}
		
		@Override
		public void run() {
			listener.onFailed(false,"Failure [INSTALL_FAILED_INSUFFICIENT_STORAGE]");
		}
		
	}
	
	/**
	 * Puts the apk back at its original path on every failure, and on success either deletes it or
	 * moves it back according to deleteFile.
	 */
	private static class InstallResultListener extends CommonRootCommandListener {
		
		final InstallTask outerTask;
		private final boolean deleteFile;
		private final String tmpApk;
		private final String path;
		
		InstallResultListener(InstallTask task, PackageOperationListener listener, boolean deleteFile, String tmpApk, String path) {
			super(listener);
			outerTask = task;
			this.deleteFile = deleteFile;
			this.tmpApk = tmpApk;
			this.path = path;
		}
		
		@Override
		protected void onSuccess() {
			// With deleteFile the temporary copy is removed and the apk cache forgets the original
			// path; otherwise the file returns to where it was.
			if(deleteFile){
				FileUtil.delele(tmpApk);
				ApkCache.removeApk(new File(path));
			}else{
				FileUtil.moveFile(tmpApk, path);
			}
			super.onSuccess();
		};
		
		@Override
		protected void onError(String error) {
			// The file is moved back before the listener runs, because InstallListener may pass
			// the original path straight to the system installer.
			FileUtil.moveFile(tmpApk, path);
			super.onError(error);
		}
		
		@Override
		public void onFailed() {
			// Same restore before the root-failure report reaches the listener.
			FileUtil.moveFile(tmpApk, path);
			super.onFailed();
		};
		
	}
	
	/**
	 * Installs the apk through root in the background. Call it from a thread with a Looper,
	 * because the Handler created here receives the results.
	 */
	public static void installPackage(String path, String packageName,
			PackageOperationListener listener, boolean deleteFile) {
		Handler handler = new Handler();
		new InstallTask(path, handler, packageName, listener, deleteFile).execute();
	}

	/**
	 * Asynchronously remove a package with root permission.
	 */
	public static void removePackage(String packageName,
			final PackageOperationListener listener) {
		removePackage(packageName, listener, true);
	}

	/**
	 * removeData false adds -k, which keeps the app's data: removePackage("com.x", l, false) runs
	 * pm uninstall -k 'com.x'.
	 */
	public static void removePackage(String packageName,
			final PackageOperationListener listener, boolean removeData) {
		String command = "pm uninstall ";
		if (!removeData) {
			command += "-k ";
		}
		asyncRunCommand(command + shellQuote(packageName), new CommonRootCommandListener(listener));
	}

	/**
	 * Wraps the argument in single quotes and turns each single quote inside it into '\'' so the
	 * shell reads it literally: a'b becomes 'a'\''b'. A null argument becomes the text 'null'.
	 */
	private static String shellQuote(String arg) {
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}
	
	public static interface CallBackCommon{
		public void callback();
	}
	

	/**
	 * Callback for the results of {@link #installPackage} and {@link #removePackage}.
	 */
	public static interface PackageOperationListener {
		/**
		 * The operation has succeeded.
		 */
		public void onSuccess();

		/**
		 * The operation has failed.
		 */
		public void onFailed(boolean noRoot, String errorMsg);
	}

	/**
	 * Raw result of a root shell command, delivered on the main or handler thread by
	 * asyncRunCommand and runCommandBackground.
	 */
	public static interface RootCommandListener {
		/**
		 * The root command has returned its output.
		 */
		public void onSuccess(String[] result);

		/**
		 * The root command could not be run.
		 */
		public void onFailed();
	}

	/**
	 * @param info
	 *            from {@link PackageManager#getApplicationInfo}
	 * @return True if location is extrenal.
	 */
	public static boolean isExternal(ApplicationInfo info) {
		// Reads the FLAG_EXTERNAL_STORAGE bit of the application flags.
		return (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
	}


}
