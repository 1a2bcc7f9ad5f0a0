/*
 * Starts automatic downloads when a broadcast finds the device locked or with its screen off, on
 * Wi-Fi, with an SD card and charging, and stops running downloads otherwise. The charging state
 * is kept in the ISCHARGING preference, so broadcasts that carry no battery information reuse the
 * last known value.
 */
package com.belnevio.android.teltatro.autodownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.belnevio.android.teltatro.util.content.StorageUtil;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;

public class AutoDownloadReceiver extends BroadcastReceiver {

	/**
	 * When the conditions fail and tasks are running, they are stopped and the in-memory task map
	 * is reloaded from the database.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		AutoDownloadManager mgr = AutoDownloadManager.getInstance();
		if (AutoDownloadReceiver.this.isConformCondition(context, intent)) {
			mgr.startDownload();
		} else {
			if (mgr.isDownloading()) {
				mgr.stopDownLoad();
				AutoDownloadManager.getInstance().updateAutoDownloadTaskInfoInMem();
			}
		}
	}
	
	private boolean isConformCondition(Context context, Intent intent) {
		boolean result = false;

		boolean lockScreen = TelephoneUtil.isTelephoneLock(context);
		if ((lockScreen || !TelephoneUtil.isTelephoneScreenOn(context)) && TelephoneUtil.isWifiEnable(context) && StorageUtil.isSdExsit() && isCharging(context, intent)) {
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Starts from the stored flag. A battery-changed broadcast can only set it to true, while
	 * power connected and disconnected set it outright. The result is written back, so after
	 * ACTION_POWER_CONNECTED a later unrelated broadcast still counts as charging.
	 */
	private boolean isCharging(Context context, Intent intent) {
		boolean isCharging = PreferenceUtil.getBoolean(context,
				"ISCHARGING", false);
		String action = intent.getAction();
		if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			if (status == BatteryManager.BATTERY_STATUS_CHARGING
					|| status == BatteryManager.BATTERY_STATUS_FULL) {
				isCharging = true;
			}
		}
		if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
			isCharging = true;
		} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
			isCharging = false;
		}
		PreferenceUtil.putBoolean(context, "ISCHARGING",
				isCharging);
		return isCharging;
	}
	
}
