package com.belnevio.android.teltatro.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.business.PushMessage;
import com.belnevio.android.teltatro.util.log.LogUtil;

/**
 * Background check for app updates and push messages, started by
 * AppsUpdateAndLogAndMessageReceiver (boot, screen unlock, Wi-Fi up).
 * Extras: "flag" (1 when started at boot with Wi-Fi on, else 0), "isPresent" (started on screen unlock).
 */
public class UpdateAndMessageService extends Service {

	private static final String TAG = "UpdateAndMessageService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A restarted service gets no intent, so there is nothing to do.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final int flag = intent.getIntExtra("flag", 0);
		final boolean isPresent = intent.getBooleanExtra("isPresent", false);
		LogUtil.d(TAG, "start flag=" + flag + " isPresent=" + isPresent);

		final Context ctx = getApplicationContext();
		// Found updates are shown as an outside notification that opens SoftUpgradedActivity.
		InstalledAppUpdate.update(ctx, true);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The user is at the phone: fetch the push messages PushMessage hands out.
					if (isPresent) {
						PushMessage.request(ctx);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				stopSelf(startId);
			}
		}, "update and message").start();
		return START_NOT_STICKY;
	}
}
