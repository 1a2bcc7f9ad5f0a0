/*
 * Talks to a push service over HTTP with JSON bodies: register sends this device's token with PUT,
 * and sendMessage posts a message for one or more tokens. Both build the JSON by string
 * concatenation and hand the request to exect. exect adds fixed headers and runs the request on a
 * new DefaultHttpClient with a fresh cookie store and ten-second timeouts. It returns the status
 * code and body in an HttpResponseObj. The base address comes from the teltatro.pns system
 * property when it is set.
 */
package com.belnevio.android.teltatro.gcm.pns;

import android.content.Context;
import android.net.ParseException;
import android.util.Log;

import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.sessionmanage.LoginBusniess;
import com.belnevio.android.teltatro.util.content.StringUtil;

import java.io.IOException;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class PnsUtil {
	/***
	 * push服務註冊網址
	 * 
	 * @return
	 */
	private static String getRegisterUrl() {
		return System.getProperty("teltatro.pns", "https://push-service.example") + "/api/v1/register";
	}
	
	/***
	 * push服務發送訊息網址
	 * 
	 * @return
	 */
	private static String getPushMessage() {
		return System.getProperty("teltatro.pns", "https://push-service.example") + "/api/v1/message";
	}

	/***
	 * 向推送服務註冊
	 * 
	 * @param context
	 *            Android context
	 * @param regId
	 *            registrationId
	 * @return HttpResponseObj
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static HttpResponseObj register(Context context, String regId) throws ClientProtocolException, IOException {
		HttpResponseObj result = new HttpResponseObj();

		HttpPut request = new HttpPut(PnsUtil.getRegisterUrl());
		
		// 取不到IMEI時改用隨機UUID當deviceId
		String deviceId;
		// When no IMEI is known, a new UUID is generated on every call, so each registration
		// reports a different deviceId.
		if(!StringUtil.isNullOrEmpty(SystemVal.imei)){
			deviceId = SystemVal.imei;
		}else{
			deviceId = UUID.randomUUID().toString();
		}
		// memberToken is added only when a user id is set, and regId is inserted as is. Example:
		// deviceId abc, token t1 and no user give
		// {"deviceId":"abc","deviceToken":"t1","deviceType":2}.
		String jsonStr = "{"
				+ "\"deviceId\":\""
				+ deviceId
				+"\",\"deviceToken\":\""
				+ regId
				+"\""
				+ (LoginBusniess.mUserId != null ? ",\"memberToken\":\"" + LoginBusniess.mUserId
						+ "\"" : "") + ",\"deviceType\":2}";
		
		Log.i("PNS Util", jsonStr);
		StringEntity bodySend = new StringEntity(jsonStr, "UTF-8");
		
		request.setEntity(bodySend);
		result = PnsUtil.exect(request);
		
		return result;
	}
	
	public static HttpResponseObj sendMessage(String msg, String... regId) throws ClientProtocolException, ParseException, IOException {
		HttpResponseObj result = new HttpResponseObj();

		HttpPost request = new HttpPost(PnsUtil.getPushMessage());

		String regIdArray ="";
		// Joins the tokens with commas into one string, so (t1, t2) gives t1,t2; with no tokens,
		// androidToken is an empty string.
		for(int i = 0; i < regId.length; i++) {
			if(i > 0){
				regIdArray += ",";
			}
			regIdArray += regId[i];
		}
		
		// Only the content is escaped. A null msg yields the text null inside the quotes, because
		// escapeJson returns null and concatenation prints it.
		String jsonStr = "{"
				+ "\"content\":\""
				+ escapeJson(msg)
				+"\""
				+",\"scheduledTime\":\""
				+"0000-00-00 00:00:00\""
				+",\"androidToken\":\""
				+ regIdArray
				+"\"}";
		
		Log.i("PNS Util", jsonStr);
		StringEntity bodySend = new StringEntity(jsonStr, "UTF-8");
		
		request.setEntity(bodySend);
		result = PnsUtil.exect(request);
		return result;
	}

	/***
	 * 跳脫JSON字串中的特殊字元
	 * 
	 * @return
	 */
	private static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '"':
				builder.append("\\\"");
				break;
			case '\\':
				builder.append("\\\\");
				break;
			case '\n':
				builder.append("\\n");
				break;
			case '\r':
				builder.append("\\r");
				break;
			case '\t':
				builder.append("\\t");
				break;
			default:
				if (c < 0x20) {
					builder.append(String.format("\\u%04x", (int) c));
				} else {
					builder.append(c);
				}
				break;
			}
		}
		return builder.toString();
	}
	
	private static HttpResponseObj exect(HttpUriRequest request) throws ClientProtocolException, IOException {
		HttpResponseObj result = new HttpResponseObj();

		request.setHeader("Content-Type", "application/json");
		request.setHeader("APPKEY", "YOUR_APP_KEY");
		request.setHeader("PACKAGENAME", "com.belnevio.android.teltatro"); //或其他的包名
		request.setHeader("SHA1FINGERPRINT", "YOUR_SHA1_FINGERPRINT");
		
		DefaultHttpClient client = new DefaultHttpClient(PnsUtil.getHttpParams());

		try {
			HttpResponse response = client.execute(request,
					PnsUtil.getHttpContext());

			// If no response comes back, the result keeps its defaults: code -1 and an empty body.
			if (response != null) {
				result.parse(response);
				Log.i("PNS Util", result.getHttpResponse());
			}
		} finally {
			// Shutting down in finally releases this per-call client's connections even when
			// execute throws.
			client.getConnectionManager().shutdown();
		}
		
		return result;
	}

	/***
	 * get http paras
	 * 
	 * @return
	 */
	private static HttpParams getHttpParams() {

		HttpParams my_httpParams = new BasicHttpParams();
		my_httpParams.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
		// Redirects are not followed, so a 3xx status reaches the caller unchanged.
		my_httpParams.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
		HttpConnectionParams.setConnectionTimeout(my_httpParams, 10000);
		HttpConnectionParams.setSoTimeout(my_httpParams, 10000);

		return my_httpParams;
	}

	/***
	 * get http context
	 * 
	 * @return
	 */
	private static HttpContext getHttpContext() {

		// A new cookie store per request means no cookies carry over between calls.
		HttpContext my_HttpContext = new BasicHttpContext();
		my_HttpContext.setAttribute(ClientContext.COOKIE_STORE,
				new BasicCookieStore());

		return my_HttpContext;
	}
}
