package com.teltatro.lib.module.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.teltatro.lib.module.options.ContentType;

/**
 * The Class FbLoginRequest.
 */
public class FbLoginRequest extends AbsReqMemberBase {
	
	private static final String REQ_KEY_FB_TOKEN = "fbAccessToken";
	
	/**
	 * The Gson name matches the body key, so the serialized and map forms use the same field name.
	 */
	@Expose
	@SerializedName(REQ_KEY_FB_TOKEN)
	private String mFbToken = "";

	/**
	 * Instantiates a new fb login request.
	 *
	 * @param key the key
	 */
	public FbLoginRequest(String key) {
		setKey(key);
	}
	
	/**
	 * Sets the fb token.
	 *
	 * @param token the new fb token
	 */
	public void setFbToken(String token) {
		mFbToken = token;
	}
	
	/**
	 * Gets the fb token.
	 *
	 * @return the fb token
	 */
	public String getFbToken() {
		return mFbToken;
	}
	
	/* (non-Javadoc)
	 * @see com.teltatro.lib.module.request.IAuthRequest#checkAuthData()
	 */
	@Override
	public boolean checkAuthData() {
		// A missing or empty key throws rather than returning false, so build() adds the Appkey
		// header whenever this returns.
		if ("".equals(getKey())) {
			throw new ExceptionInInitializerError(ERR_INIT_KEY);
		}
		return true;
	}

	
	/* (non-Javadoc)
	 * @see com.teltatro.lib.module.request.IRequest#build()
	 */
	@Override
	public void build() {
		if (checkAuthData()) {
			putHeaderData(REQ_KEY_APPKEY, getKey());
		}
		setContentType(ContentType.Json);
		// The body always carries fbAccessToken, which is "" if setFbToken was never called.
		putBodyData(REQ_KEY_FB_TOKEN, mFbToken);
		
	}

}
