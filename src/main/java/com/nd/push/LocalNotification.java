/*
 * Posts status-bar notifications and reacts to alarm broadcasts. Construction stores the context
 * in a static field, so the static sendNotify can post for any caller once an instance exists.
 * When a broadcast arrives, onReceive looks up an Item by the intent's action and either posts
 * that item's message or, once its count is used up, cancels its alarm. A static counter gives
 * every notification its own id, so new notifications never replace earlier ones.
 */
package com.nd.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.teltatro.sdk.R;

import java.util.HashMap;
import java.util.Map;

public class LocalNotification extends BroadcastReceiver {
	/**
	 * Shared by every instance; the most recently constructed LocalNotification decides which
	 * context is used.
	 */
	static Context					context		= null;

	static String					TAG			= "LocalNotification";

	public IntentFilter				intentFilter	= new IntentFilter();

	static int						notifyId	= 1;
	/**
	 * Keyed by broadcast action; only actions present here produce notifications or cancellations.
	 */
	private Map<String, Item>	map			= new HashMap<String, Item>();

	public LocalNotification(Context ctx) {

		context = ctx;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		Log.d(TAG, "action: " + action + " intent: " + intent);

		Item item = map.get(action);
		if (item != null) {
			// The decrement happens after the test. With a count of 2, the first two broadcasts
			// each post (count becomes 1, then 0), and the third cancels the alarm.
			if (item.count-- <= 0) {
				cancelAlarm(item.appID);
			} else {
				sendNotify(item);
			}
		}
	}

	public static void sendNotify(String msg, String title, Intent intent) {
	
		Log.d(TAG, "sendNotify");
		// Does nothing until a LocalNotification has been constructed and has set the context.
		if (context != null) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			int icon = R.drawable.ab_background_textured_teltatro;
			CharSequence tickerText = msg;
			long when = System.currentTimeMillis();
			
			Notification notification = new Notification(icon, tickerText, when);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;	
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			// The pattern is wait 0 ms, vibrate 100 ms, pause 200 ms, then vibrate 300 ms.
			long [] virbrate={0,100,200,300};
			notification.vibrate=virbrate;
			
			CharSequence contentTitle = title;
			CharSequence contentText = msg;
			
			// A null intent is replaced by an empty one, because a PendingIntent needs a non-null
			// intent.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent != null ? intent : new Intent(), 0);
			
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

			nm.notify(notifyId++, notification);
		}
	}
	
	/**
	 * Builds an item notification with a fixed title and an empty target intent. It relies on the
	 * static context, so it is only reached through onReceive on a constructed instance.
	 */
	private void sendNotify(Item item) {
		
		Log.d(TAG, "sendNotify");
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ab_bottom_solid_teltatro;
		CharSequence tickerText = item.msg;
		long when = System.currentTimeMillis();
		
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;	
		
		CharSequence contentTitle = "通知";
		CharSequence contentText = item.msg;
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		nm.notify(notifyId++, notification);
	}
	
	public void cancelAlarm(String appID) {
		AlarmManager mAlarManger = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		Intent aIntent = new Intent();
		aIntent.setAction(appID);
		
		// AlarmManager.cancel matches by an equal PendingIntent, so this only cancels an alarm
		// scheduled with a broadcast whose action is appID and whose request code is 0.
		PendingIntent mPi = PendingIntent.getBroadcast(context, 0, aIntent, 0);
		
		mAlarManger.cancel(mPi);
	}
	
	/**
	 * The appID gives the action used by cancelAlarm, msg is the notification text, and count is
	 * the number of notifications left before cancelling.
	 */
	class Item {
		String	appID;
		String	msg;
		int		count;
	}
}
