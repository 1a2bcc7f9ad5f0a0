package com.belnevio.android.teltatro.gcm.pns;

import android.net.ParseException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class HttpResponseObj {
	/**
	 * -1 and "" remain whenever parse() is never called, for example when the client returns no
	 * response.
	 */
	private int mHttpCode = -1;
	private String mHttpResponse = "";

	/***
	 * 取HTTP statusCode
	 *
	 * @return HTTP statusCode
	 */
	public int getHttpCode() {
		return mHttpCode;
	}

	/***
	 * 取HTTP response
	 *
	 * @return HTTP response
	 */
	public String getHttpResponse() {
		return mHttpResponse;
	}

	/***
	 * 解析HTTP回應
	 *
	 * @param response
	 * @throws ParseException
	 * @throws IOException
	 */
	public void parse(HttpResponse response) throws ParseException, IOException {
		this.mHttpCode = response.getStatusLine().getStatusCode();
		// Reads the whole body into memory and consumes the entity's content.
		this.mHttpResponse = EntityUtils.toString(response.getEntity());
	}
}
