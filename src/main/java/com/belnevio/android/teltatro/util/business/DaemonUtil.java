/*
 * Checks whether another app, identified by a fixed package name, is installed, and launches it,
 * optionally passing it an ip and a port.
 */
package com.belnevio.android.teltatro.util.business;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.belnevio.android.teltatro.util.data.PackageUtil;

import java.util.List;

public class DaemonUtil {
	public static boolean queryDaemonInstalled(Context ctx) {
		String packageName = "com.teltatro.friday.app.connect";
		return PackageUtil.hasInstalled(ctx, packageName);
	}
	
	public static void startDaemon(Context ctx, String ip, String port) {
		String packageName = "com.teltatro.friday.app.connect";
		PackageManager pm = ctx.getPackageManager();
		try {
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			// Lists every activity that answers ACTION_MAIN and starts each one whose package
			// matches. The ip and port extras are added only when they are non-null. Any exception
			// is swallowed and nothing is returned, so callers get no sign of whether a launch
			// happened.
			List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
			
			for(ResolveInfo info : apps) {
				if (packageName.equals(info.activityInfo.applicationInfo.packageName)) {
					ComponentName componentName = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
					mainIntent.setComponent(componentName);
					if (ip != null) {
						mainIntent.putExtra("ip", ip);
					}
					if (port != null) {
						mainIntent.putExtra("port", port);
					}
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
					ctx.startActivity(mainIntent);
				}
			}
		} catch (Exception e) {
			
		}
	}
}
