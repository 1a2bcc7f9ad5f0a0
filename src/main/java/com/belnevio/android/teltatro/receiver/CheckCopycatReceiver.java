/*
 * Reacts to package install, replace and removal broadcasts when a network is available. It starts
 * CheckCopycatService with flag 0 for added or replaced and 1 for removed, passing the affected
 * package name.
 */
package com.belnevio.android.teltatro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnevio.android.teltatro.util.content.TelephoneUtil;

public class CheckCopycatReceiver extends BroadcastReceiver {

	String packageName = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Get the action of intent
		String action = intent.getAction();
		String dataString = intent.getData().toString();
		String scheme = intent.getData().getScheme();
		// The data URI text minus its scheme and colon gives the name; for example,
		// "package:com.example.app" has scheme length 7, so substring(8) yields "com.example.app".
		packageName = dataString.substring(scheme.length() + 1);
		if (action == null || action.equals("")) {
			return;
		}
		
		// Judge that the state of the current Internet
		if (!TelephoneUtil.isNetworkAvailable(context)) {
			return;
		}
		
		if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REPLACED)) // Install package
		{
			startCheckCopycatService(context, 0);
		}
		else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) // Uninstall package
		{
			startCheckCopycatService(context, 1);
		}
	}
	
	/**
	 * Start check copycat apps.
	 */
	public void startCheckCopycatService(Context context, int flag) {
		Intent it = new Intent(context, CheckCopycatService.class);
		it.putExtra("flag", flag);
		it.putExtra("packageName", packageName);
		context.startService(it);
	}

}
