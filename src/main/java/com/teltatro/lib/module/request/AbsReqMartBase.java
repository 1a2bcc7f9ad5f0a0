/*
 * Base for mart requests that need an Android context. It adds a bearer Authorization header built
 * from the stored access token, a CheckSum header computed from the request object, and the app's
 * package name and version in the body. Subclasses must set the package name and version before
 * build, because setCheckSum reads both through getters that throw when either is null. Subclasses
 * also implement getParaString to give their fields as one string.
 */
package com.teltatro.lib.module.request;

import android.content.Context;

import com.teltatro.lib.api.mart.HrMartTranscationApi;
import com.teltatro.lib.jni.JniApi;
import com.teltatro.lib.network.mart.GetServerUtcTime;
import com.teltatro.lib.utils.HrDebug;
import com.teltatro.lib.utils.HrPreferences;
import com.teltatro.lib.utils.HrTime;

public abstract class AbsReqMartBase extends AbsReqAdapter {

	private Context mContext;
	private static final String REQ_CHECKSUM = "CheckSum";
	private String mAuthKey;
	private static final String REQ_KEY = "Authorization";
	private static final String REQ_TOKEN_PRE = "Bearer ";
	private static final String REQ_PACKAGE = "Package";
	private static final String REQ_VER = "Version";
	protected static final String REQ_CLIENT_ID = "ClientId";

	private String mPackageName; // required
	private String mAppVersion; // required
	private String mClientId; // optional

	protected void setContext(Context ctx) {
		mContext = ctx;
	}

	protected Context getContext() {
		return mContext;
	}

	public void setAuthKey(String authKey) {
		mAuthKey = authKey;
	}

	public String getAuthKey() {
		return mAuthKey;
	}

	/**
	 * Sets the authorization header.
	 *
	 * @param token the bearer token
	 */
	private void setAuthToken(String token) {
		putHeaderData(REQ_KEY, REQ_TOKEN_PRE + token);
	}

	public void setAuthToken() {
		// Reads the access token from preferences through the context passed to the constructor,
		// so the token stored at build time is the one sent.
		setAuthToken(HrPreferences.getAccessToken(getContext()));
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	public void setAppVersion(String appVersion) {
		mAppVersion = appVersion;
	}

	public void setClientId(String clinetId) {
		mClientId = clinetId;
	}

	protected String getPackageName() {
		// Throws rather than returning null, so a missing package name stops setCheckSum. A null
		// in the body map would otherwise fail later in getBodyPair's toString call.
		if (mPackageName == null) {
			throw new ExceptionInInitializerError("PackageName is nullable!");
		}
		return mPackageName;
	}

	protected String getAppVersion() {
		if (mAppVersion == null) {
			throw new ExceptionInInitializerError("AppVersion is nullable!");
		}
		return mAppVersion;
	}

	protected String getClientId() {
		return mClientId;
	}

	protected String getSerUtcTime() {
		return HrTime.getDateTimeToMinByUtc(true);
	}

	private String getSerUtcTimeFromServer() {
		GetServerUtcTime serverTime = new GetServerUtcTime(mContext, mAuthKey);
		String utcTime = serverTime.execute(HrMartTranscationApi.getServerUtcTimeUrl()).getData();
		// When the server call yields no data, the local UTC time from HrTime is used instead.
		if (utcTime == null) {
			HrDebug.i(REQ_CHECKSUM, "server utcTime=null, Local Time(sync):" + HrTime.getDateTimeToMinByUtc(true));
			utcTime = HrTime.getDateTimeToMinByUtc(true);
		} else {
			HrDebug.i(REQ_CHECKSUM, "utcTime:" + utcTime);
		}

		HrDebug.i(REQ_CHECKSUM, "Local Time(sync):" + HrTime.getDateTimeToMinByUtc(true));
		HrDebug.i(REQ_CHECKSUM, "Local Time:" + HrTime.getDateTimeToMinByUtc(false));
		return utcTime;
	}

	/**
	 * Runs the server time lookup first, then stores the checksum header and the Package and
	 * Version body entries. Subclasses call it after their own body fields are in place.
	 */
	protected void setCheckSum(Object obj) {
		getSerUtcTimeFromServer();
		putHeaderData(REQ_CHECKSUM, JniApi.getCheckSum(obj));
		putBodyData(REQ_PACKAGE, getPackageName());
		putBodyData(REQ_VER, getAppVersion());
	}

	public AbsReqMartBase(Context ctx) {
		setContext(ctx);
	}

	public abstract String getParaString();

}
