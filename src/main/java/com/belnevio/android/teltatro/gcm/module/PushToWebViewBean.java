/*
 * Turns a web push payload with a title and url into a status-bar notification. gotoWebView asks
 * CommonSkipPageBO for the Intent matching the url, and sendNotification posts it under id 1,
 * replacing any earlier push notification. Exceptions from building the Intent or posting it are
 * printed and dropped.
 */
package com.belnevio.android.teltatro.gcm.module;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.belnevio.android.teltatro.common.CommonSkipPageBO;
import com.google.gson.annotations.SerializedName;

/***
 * 啟動網頁通知列
 */
public class PushToWebViewBean {
	@SerializedName("title")
	private String title;
	@SerializedName("url")
	private String url;

	/***
	 * 啟動網頁
	 * 
	 * @param ctx
	 *            content
	 */
	public void gotoWebView(Context ctx) {

		try {
			CommonSkipPageBO commonSkipPageBO = new CommonSkipPageBO(ctx);
			// CommonSkipPageBO decides the target screen. No extras are added or logged here, so
			// this path does not rely on the Intent carrying a URL extra.
			Intent intent = commonSkipPageBO.getCommonSkipInent(url);

			sendNotification(title, ctx, intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * push訊息至狀態列
	 * 
	 * @param ctx
	 *            content
	 */
	public void sendNotification(String msg, Context ctx, Intent notificationIntent) {
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder notification = new NotificationCompat.Builder(
				ctx).setSmallIcon(2130838049)
				.setContentTitle(ctx.getString(ctx.getApplicationInfo().labelRes))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);
		// Intent 使用 PendingIntent 來包裝. 可以讓 Notification 在使用者點選後，執行我們指定的動作
		notification.setContentIntent(contentIntent);
		notification.setAutoCancel(true);

		NotificationManager notificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(1, notification.build());

	}
}
