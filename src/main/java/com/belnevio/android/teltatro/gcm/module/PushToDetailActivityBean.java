/*
 * Turns a push payload, mapped by Gson from the keys title, packageName and resId, into a
 * status-bar notification that opens DetailActivity when tapped. gotoDetailActivity builds a
 * portal URL from the package name and resource id. It puts that URL and a Push flag into an
 * Intent and hands the Intent to sendNotification, which wraps it in a PendingIntent and posts it
 * under notification id 1.
 */
package com.belnevio.android.teltatro.gcm.module;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.belnevio.android.teltatro.detail.DetailActivity;
import com.google.gson.annotations.SerializedName;

/***
 * 啟動詳情頁通知列
 */
public class PushToDetailActivityBean {
	@SerializedName("title")
	private String title;
	@SerializedName("packageName")
	private String packageName;
	@SerializedName("resId")
	private String resId;

	/***
	 * 取出title
	 * 
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/***
	 * 取出packageName
	 * 
	 * @return packageName
	 */
	public String getPackageName() {
		return packageName;
	}

	/***
	 * 取出resId
	 * 
	 * @return resId
	 */
	public String getResId() {
		return resId;
	}

	/***
	 * 移動至該app
	 * 
	 * @param ctx
	 *            content
	 */
	public void gotoDetailActivity(Context ctx) {
		// Plain concatenation with no encoding, so a missing packageName or resId appears as the
		// text null in the query.
		String url = "http://app-portal.example"
				+ "?id=" + this.getPackageName() + "&RESID="
				+ this.getResId();

		Intent intent = new Intent(ctx, DetailActivity.class);
		// Starting an activity from a Context that is not an Activity requires NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("URL", url);
		intent.putExtra("Push", true);

		Log.i("PNS", "推送之前" + intent.getExtras().getString("URL"));

		sendNotification(this.getTitle(), ctx, intent);
	}

	/***
	 * push訊息至狀態列
	 * 
	 * @param ctx
	 *            content
	 */
	public void sendNotification(String msg, Context ctx, Intent notificationIntent) {
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces
		// its extras, so the newest URL wins.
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
		// With the fixed id 1, each new notification replaces the one already shown instead of
		// stacking.
		notificationManager.notify(1, notification.build());

		Log.i("PNS", "推送之后" + notificationIntent.getExtras().getString("URL"));
	}

}
