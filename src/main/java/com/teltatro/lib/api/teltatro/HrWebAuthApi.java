/*
 * Builds web login and signup URLs and reads the token back out of redirect URLs. Login URLs are
 * getUrl() (host, version and "/login") followed by a query string. Facebook login is off until
 * enableFacebookLogin is called.
 */
package com.teltatro.lib.api.teltatro;

import android.net.Uri;

import com.teltatro.lib.api.IApiAuth;
import com.teltatro.lib.api.IApiBase;

public class HrWebAuthApi extends HrApiBase implements IApiAuth, IApiBase {
	private static final long serialVersionUID = 6171438352720238721L;

	private static final String LOGIN_PATH = "/login";
	private static final String LOGIN_REG = "/signup";
	private static final String RES_URL = "vendor.example";
	private static final String RES_TOKEN = "token";
	
	/**
	 * Once set by enableFacebookLogin, nothing in this class resets it.
	 */
	private boolean mEnableFacebook = false;

	@Override
	protected String getPath() {
		return LOGIN_PATH;
	}

	/**
	 * For example, with appKey "k" and Facebook enabled, this returns getUrl() +
	 * "?back=0&fb=1&fetnet=0&appKey=k".
	 */
	public String getLoginURL(String appKey) {
		String url = "?";
		url += "back=0&";
		url += mEnableFacebook ? "fb=1&" : "";
		url += "fetnet=0&";
		url += "appKey=" + appKey;
		url = getUrl() + url;
		return url;
	}
	
	/**
	 * Same as getLoginURL except that it sends fetnet=2.
	 */
	public String getLoginUrlByFetnet(String appKey) {
		String url = "?";
		url += "back=0&";
		url += mEnableFacebook ? "fb=1&" : "";
		url += "fetnet=2&";
		url += "appKey=" + appKey;
		url = getUrl() + url;
		return url;
	}

	/**
	 * Never adds the fb flag, and puts "/signup" directly after the base host instead of using
	 * getPath().
	 */
	public String getRegUrl(String appKey) {
		String url = "?";
		url += "back=0&";
		url += "appKey=" + appKey;
		url = getBaseHost() + LOGIN_REG + url;
		return url;
	}

	/**
	 * A plain substring test: both strings may appear anywhere in the URL.
	 */
	public boolean redirect(String url) {
		return (url.contains(RES_URL) && url.contains(RES_TOKEN));
	}

	/**
	 * Returns null when redirect() is false or the URL has no token parameter.
	 */
	public String parseToken(String url) {
		String token = null;
		if(redirect(url))
			token = Uri.parse(url).getQueryParameter(RES_TOKEN);
		return token;
	}

	@Override
	public void enableFacebookLogin() {
		mEnableFacebook = true;
	}

	/**
	 * For example, "a" becomes "a?back=0" and "a?x=1" becomes "a?x=1&back=0". An existing back
	 * parameter is left as it is, whatever its value.
	 */
	public static String disableBackbutton(String url) {
		Uri parseUri = Uri.parse(url);
		String reverseUrl = url;
		String parseQuery = parseUri.getQuery();
		if (parseQuery == null || parseQuery.length() == 0) {
			reverseUrl += "?back=0";
		} else {
			String backStatus = parseUri.getQueryParameter("back");
			if (backStatus == null || backStatus.length() == 0) {
				reverseUrl += "&back=0";
			}
		}
		return reverseUrl;
	}

}
