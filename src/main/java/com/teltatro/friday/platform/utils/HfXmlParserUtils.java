package com.teltatro.friday.platform.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * 專業版 XML 設定檔解析
 * <p>
 * 設定檔放在應用程式的 res/xml 下，client 參數值寫在 client_id 元素中，例如：
 * 
 * <pre>
 * &lt;friday&gt;
 *     &lt;client_id&gt;YOUR_CLIENT_ID&lt;/client_id&gt;
 * &lt;/friday&gt;
 * </pre>
 */
public class HfXmlParserUtils {

	private static final String TAG_CLIENT_ID = "client_id";

	/**
	 * 取得 client 參數值
	 * 
	 * @param ctx
	 * @param resourceId
	 *            XML 設定檔的 resource id，為null時不讀取
	 * @return 第一個 client_id 元素去掉前後空白的內容；沒有設定 resource、找不到該元素或解析失敗時為null
	 */
	public static String getClient(Context ctx, Integer resourceId) {
		if (resourceId == null) {
			return null;
		}
		String clientId = null;
		XmlResourceParser parser = ctx.getResources().getXml(resourceId);
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && TAG_CLIENT_ID.equals(parser.getName())) {
					clientId = parser.nextText().trim();
					break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			Log.w("get client", e);
		} catch (IOException e) {
			Log.w("get client", e);
		} finally {
			parser.close();
		}
		return clientId;
	}
}
