/*
 * Polls a server for site messages. compareUpateTime limits the request rate using a stored
 * last-update time and an interval that the server can override. Each instance builds its notify
 * URL from the lasttime it was given. request loads the JSON on a worker thread; on Code 0, the
 * main thread stores the new lastTime and duration in preferences and shows the parsed messages
 * through MessageNotify.
 */
package com.belnevio.android.teltatro.receiver;

import android.content.Context;
import android.os.AsyncTask;

import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.message.MessageBusiness;
import com.belnevio.android.teltatro.message.MessageNotify;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *         站内信
 * 
 */
public class PrivateMessageManager {
	/**
	 * Replaced by any positive stored duration; compareUpateTime multiplies it by
	 * SystemConst.SECOND, so a stored duration of 300 means 300 × SECOND.
	 */
	static long PRIVATE_MESSAGE_TIME_INTERVAL = SystemConst.MINUTE * 5;//异步请求时间间隔

	public static boolean compareUpateTime(Context context) {
		// 就否需要更新
		boolean needUpdate = false;
		// Defaults to 0, so the first check passes once the current time exceeds the interval.
		long lastUpateTime = PreferenceUtil.getLong(context, "outer_private_message_local_time_key", 0); //上次更新时间
		// 更新间隔
		long outerDuration = PreferenceUtil.getLong(context, "outer_private_message_duration_key", -1);
		// The override is written into the static field, so it stays in effect for the rest of the
		// process.
		if (outerDuration > 0) {
			PRIVATE_MESSAGE_TIME_INTERVAL = outerDuration;
		}
		// 最新的时间
		long newUpateTime = System.currentTimeMillis();

		if ((newUpateTime - lastUpateTime) > (PRIVATE_MESSAGE_TIME_INTERVAL * SystemConst.SECOND)) {
			PreferenceUtil.putLong(context, "outer_private_message_local_time_key", System.currentTimeMillis());
			needUpdate = true;
		}
		return needUpdate;
	}

	private String url;
	protected Context context = null;
	private String lasttime;

	public PrivateMessageManager(Context context, String lasttime) {
		this.context = context;
		this.lasttime = lasttime;
		initUrl();
	}

	private void initUrl() {
		// The URL is fixed at construction; the new lastTime saved after a request is used by the
		// next instance, not this one.
		url = UrlManager.getNotifyUrl(lasttime, 1);
	}

	public void request() {
		try {
			AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
				JSONObject object = null;

				@Override
				protected String doInBackground(String... params) {
					object = JSONUtil.loadJSON(url);
					return "";
				}

				@Override
				protected void onPostExecute(String result) {

					if (object != null) {
						try {
							int code = object.getInt("Code");
							//如果获取数据成功，则存入首选项中
							if (code == 0) {

								JSONObject resultObj = object.getJSONObject("Result");

								// The server sends duration as a string; it is converted and saved
								// for the next compareUpateTime call.
								long duration = StringUtil.stringToLong(resultObj.getString("duration"));
								lasttime = resultObj.getString("lastTime");

								PreferenceUtil.putString(context, "private_message_last_time_key", lasttime);
								PreferenceUtil.putLong(context, "outer_private_message_duration_key", duration);
								// The full response is handed to MessageBusiness for parsing, then
								// the resulting notification is shown.
								MessageNotify mn = new MessageNotify(MessageBusiness.getInstance().parseJSONObject(context,
										object.toString()));
								mn.notify(context);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			};
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
