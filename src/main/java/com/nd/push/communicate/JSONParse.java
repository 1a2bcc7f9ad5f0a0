/*
 * Turns a JSON array of push entries into notifications or broadcast intents, one per usable
 * element. Each element may carry a title, content, a target used as the intent action, and
 * target_data.
 */
package com.nd.push.communicate;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.nd.push.LocalNotification;
import com.nd.push.PushService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * job:JSON数据解析功能添加类 
 */
public class JSONParse {
	public static String tag = "JSONParse";

	/**
	 * 解析接口返回的消息JSON结构体并封装为通知消息或者系统广播
	 * 
	 * @param msg
	 *            服务器返回的JSON字符串
	 */

	public static void parseMsg(String msg) {
		try {
			JSONArray array = new JSONArray(msg);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject o = array.getJSONObject(i);
				String title = null;
				String content = null;
				String actions = null;
				String data = null;
				Intent intent = null;
				if (o.has("title")) {
					title = o.getString("title");
				}
				if (o.has("content")) {
					content = o.getString("content");
				}
				if (o.has("target")) {
					actions = o.getString("target");
					intent = new Intent(actions);
				}
				// target_data is used only when a target exists: an action containing the system
				// action prefix gets it as the intent's data URI, and any other action gets it as
				// the extra "data".
				if (o.has("target_data") && actions != null) {
					data = o.getString("target_data");
					if (actions.indexOf("android.intent.action.") >= 0) {
						intent.setData(Uri.parse(data));
					} else {
						intent.putExtra("data", data);
					}
				}
				if (title == null && content == null && actions == null && data == null) {
					continue;
				}
				// An entry with no title but a target becomes a broadcast; every other entry, with
				// or without an intent, becomes a notification. For example,
				// {"target":"x","target_data":"y"} is broadcast with extra data "y".
				if (title == null && intent != null) {
					PushService.getInstance().sendBroadcast(intent);
				} else {
					LocalNotification.sendNotify(content, title, intent);
				}
			}
		} catch (JSONException e) {
			// The catch sits outside the loop, so a malformed element stops processing of that
			// element and every later one.
			Log.d(tag, "JSON parse fail:" + e.getMessage());
			e.printStackTrace();
		}
	}
}
