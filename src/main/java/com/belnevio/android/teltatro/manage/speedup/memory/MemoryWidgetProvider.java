/*
 * Connects the memory widget's lifecycle to MemoryUpdateService. When the first widget is enabled,
 * it registers a screen on/off receiver that starts the service on screen-on and stops it on
 * screen-off. When the last widget is removed, it unregisters that receiver and stops the service.
 * Each update registers the widget IDs with the service, starts it, and sets a default layout
 * whose tap sends the clean action.
 */
package com.belnevio.android.teltatro.manage.speedup.memory;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.RemoteViews;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.R;

public class MemoryWidgetProvider extends AppWidgetProvider {
	/**
	 * Static because the system may use a new provider instance for each broadcast, and these
	 * values must survive between calls.
	 */
	private static boolean widgetIsShow = false;
	/**
	 * Holds the registered receiver so a later instance can unregister the same object in
	 * onDisabled.
	 */
	private static BroadcastReceiver registeredReceiver;

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		widgetIsShow = false;
		if (registeredReceiver != null) {
			// Unregistered from the same context it was registered with in onEnabled.
			Teltatro.getContext().unregisterReceiver(registeredReceiver);
			registeredReceiver = null;
		}
		Intent active = new Intent(context, MemoryUpdateService.class);
		context.stopService(active);
	}

	@Override
	public void onEnabled(Context context) {
		widgetIsShow = true;
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.intent.action.SCREEN_OFF");
		localIntentFilter.addAction("android.intent.action.SCREEN_ON");
		Teltatro.getContext().registerReceiver(myBroadcast, localIntentFilter);
		registeredReceiver = myBroadcast;
		super.onEnabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		// With no IDs given, all instances of this provider are looked up.
		if (appWidgetIds == null) {
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MemoryWidgetProvider.class));
		}

		MemoryUpdateService.requestWidgetStart(appWidgetIds);

		Intent active = new Intent(context, MemoryUpdateService.class);
		// The service is started before the action is set, so this start is a plain refresh. The
		// WIDGET_ONCLICK action is added only for the tap PendingIntent.
		context.startService(active);
		active.setAction("UpdateService.WIDGET_ONCLICK");
		PendingIntent pending = PendingIntent.getService(context, 0, active, PendingIntent.FLAG_CANCEL_CURRENT);
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_memory_low_normal);
		rv.setOnClickPendingIntent(R.id.memory_box, pending);

		for (int appWidgetId : appWidgetIds) {
			appWidgetManager.updateAppWidget(appWidgetId, rv);
		}
	}

	private BroadcastReceiver myBroadcast = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Screen events are ignored unless widgets are enabled in this process.
			if (widgetIsShow) {
				Intent serviceIntent = new Intent(context, MemoryUpdateService.class);
				if (action.equals("android.intent.action.SCREEN_ON")) {
					context.startService(serviceIntent);
				} else if (action.equals("android.intent.action.SCREEN_OFF")) {
					context.stopService(serviceIntent);
				}
			}
		}
	};
}
