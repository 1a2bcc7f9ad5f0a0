package com.nd.push.https;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Push服务器请求数据体：参数以 key=value 形式用 & 连接，键和值均按UTF-8做URL编码
 */
public class PHttpRequest {

	/**
	 * 生成请求数据体
	 * 
	 * @param param
	 *            参数的键值对，为null时数据体为空
	 * @return UTF-8编码的数据体，如 Act=1&IMEI=123
	 */
	public byte[] getHttpRequestData(Map<String, String> param) {
		StringBuilder body = new StringBuilder();
		try {
			if (param != null) {
				for (Map.Entry<String, String> entry : param.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					// A null value is sent as an empty one, e.g. DeviceToken before a token exists.
					String value = entry.getValue() == null ? "" : entry.getValue();
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(value, "UTF-8"));
				}
			}
			return body.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
			throw new IllegalStateException(e);
		}
	}
}
