package com.nd.push.https;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Push服务器返回数据：格式与请求数据体相同，key=value 以 & 连接，键和值均按UTF-8做URL编码
 */
public class PHttpResponse {

	private final Map<String, String> mValues = new HashMap<String, String>();

	/**
	 * @param data
	 *            服务器返回的数据体，为null时没有任何参数
	 */
	public PHttpResponse(byte[] data) {
		if (data == null) {
			return;
		}
		try {
			String body = new String(data, "UTF-8");
			for (String pair : body.split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int index = pair.indexOf('=');
				// A pair without "=" is a key with an empty value.
				String key = index < 0 ? pair : pair.substring(0, index);
				String value = index < 0 ? "" : pair.substring(index + 1);
				mValues.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 取得参数值
	 * 
	 * @param param
	 *            参数名，区分大小写
	 * @return 参数值，返回数据中没有该参数时为null
	 */
	public String getValueByParam(String param) {
		return mValues.get(param);
	}
}
