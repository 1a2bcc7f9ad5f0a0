package com.belnevio.android.teltatro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.belnevio.android.teltatro.data.SaveFlowSetting;
import com.belnevio.android.teltatro.log.FindLogTask;
import com.belnevio.android.teltatro.notify.NotifyScheme;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;

public class AppsUpdateAndLogAndMessageReceiver extends BroadcastReceiver {

    private String TAG = "FindAppsUpdateAndLogReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            findUpdatesAndMessage(context, intent);
            findLog(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findUpdatesAndMessage(Context context, Intent intent) {

        // Get the action of intent
        String action = intent.getAction();
        if (action == null || "".equals(action)) {
            return;
        }

        if (!TelephoneUtil.isNetworkAvailable(context)) {
            return;
        }

        SaveFlowSetting.setWiFiAvaiable(TelephoneUtil.isWifiEnable(context));

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            long time = SystemClock.elapsedRealtime();
            NotifyScheme ns = new NotifyScheme();
            ns.doNotify(context, time);
            // Start UpdateService if startup and with a wireless state have changed
            if (SaveFlowSetting.isWiFiAvaiable()) {
                startService(context, 1, false);
            } else {
                startService(context, 0, false);
            }
        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            // Get NotifyScheme instance
            NotifyScheme ns = new NotifyScheme();
            // Determine how to announce and notification retrieval
            ns.doNotify(context);

            // Get USER_PRESENT of the broadcast intent then start UpdataService
            // Operation by the corresponding mobile phone screen unlock one. Look for application updates
            startService(context, 0, true);
        }
        else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            SaveFlowSetting.setWiFiAvaiable(TelephoneUtil.isWifiEnable(context));
            // The wireless state has changed, and WiFi to begin checking for updates
            // Use auto update
            if (SaveFlowSetting.isWiFiAvaiable())
            {
                startService(context, 0, false);
            }

        }
    }

    /**
     * Start find updates and push message service.
     * 
     * @param iFlag flag passed on to UpdateAndMessageService.
     * @param isPresent intent is come from ACTION_USER_PRESENT.
     */
    private void startService(Context context, int iFlag, boolean isPresent)
    {
        if (PreferenceUtil.getBoolean(context, "AUTO_SOFT_UPDATE_KEY", true))
        {
            // Into the UpdateService module, get the list of software updates network
            Intent it = new Intent(context, UpdateAndMessageService.class);
            it.putExtra("flag", iFlag);
            it.putExtra("isPresent", isPresent);
            context.startService(it);
        }
    }

    private void findLog(Context context, Intent intent) {

        String action = intent.getAction();
        if (action == null || "".equals(action)) {
            return;
        }

        // Get the last log collection time, and successful submission time
        long lSuccTime = PreferenceUtil.getLong(context, "KEY_LASTLOGCOLLECTSUCC", 0);
        long lLastCollectTime = PreferenceUtil.getLong(context, "KEY_LASTLOGCOLLECT", 0);

        long millis = System.currentTimeMillis();
        /*
         * Collect at most once an hour after a successful upload, and at most
         * once a minute on screen unlock or connectivity change
         */
        if ((lSuccTime + 3600000L) <= System.currentTimeMillis() &&
                ((lLastCollectTime + 60000L) <= millis)) {
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                PreferenceUtil.putLong(context, "KEY_LASTLOGCOLLECT", millis);
                LogUtil.d("ANR_TEST", "AppUpdateReceiver findLog execute");
                new FindLogTask(context).execute();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                PreferenceUtil.putLong(context, "KEY_LASTLOGCOLLECT", millis);
                LogUtil.d("ANR_TEST", "AppUpdateReceiver findLog execute");
                new FindLogTask(context).execute();
            }
        }
    }
}
