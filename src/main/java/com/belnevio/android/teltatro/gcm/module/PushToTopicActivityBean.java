/*
 * Turns a topic push payload, mapped by Gson from title, tagId, type, pact and iv, into a
 * status-bar notification that opens TopicActivity. gotoTopicActivity builds a list-page URL and
 * runs it through UrlParse and UrlManager.setCommonUrlParam. It stores the result as the URL extra
 * and passes the Intent to sendNotification, which posts it under id 1. Any exception along the
 * way is printed, and no notification is posted.
 */
package com.belnevio.android.teltatro.gcm.module;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.net.URLEncoder;

import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.soft.TopicActivity;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.google.gson.annotations.SerializedName;

/***
 * 啟動專題頁通知列
 */
public class PushToTopicActivityBean {
	@SerializedName("title")
	private String title;
	@SerializedName("tagId")
	private String tagId;
	@SerializedName("type")
	private String type;
	@SerializedName("pact")
	private String pact;
	@SerializedName("iv")
	private String iv;

	public String getTitle() {
		return title;
	}

	/***
	 * 取出tagId
	 * 
	 * @return tagId
	 */
	public String getTagId() {
		return tagId;
	}

	/***
	 * 啟動TopicActivity
	 * 
	 * @param ctx
	 *            content
	 */
	public void gotoTopicActivity(Context ctx) {

		// String.valueOf turns a null title into the text null before UTF-8 encoding, while type,
		// pact and iv are appended without encoding.
		try {
	        // The title is URL-encoded into the query. act=228 is the same value PushObject sets
	        // for the Project option.
	        String url = "http://app-portal.example/soft/phone/list.aspx?tagid="+ this.getTagId()+"&GROUPID=0&title="+ URLEncoder.encode(String.valueOf(this.getTitle()), "UTF-8")+"&act=228&type="+ this.type+"&pact="+ this.pact+"&iv="+ this.iv;
			UrlParse urlParse = new UrlParse(url);
			// The URL is rebuilt from urlParse after setCommonUrlParam, so whatever that call
			// changed on the parsed form is carried into the extra.
			UrlManager.setCommonUrlParam(urlParse);
			url = urlParse.toString();
			Intent intent = new Intent(ctx, TopicActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("URL", url);

			Log.i("PNS", "推送之前" + intent.getExtras().getString("URL"));
			sendNotification(this.getTitle(), ctx, intent);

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
		// All three push beans use id 1 with the same NotificationManager, so a topic notification
		// replaces a detail or web one that is still shown.
		notificationManager.notify(1, notification.build());

		Log.i("PNS", "推送之后" + notificationIntent.getExtras().getString("URL"));
	}
}
