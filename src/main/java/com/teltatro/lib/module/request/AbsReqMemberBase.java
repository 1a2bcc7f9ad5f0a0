package com.teltatro.lib.module.request;

/**
 * Teltatro Member Api 
 */
public abstract class AbsReqMemberBase extends AbsReqAdapter implements IAuthRequest {
	
	/**
	 * The getter returns "" for an unset token, so callers can compare against "" without a null
	 * check.
	 */
	private String mToken;
	protected static final String ERR_INIT_TOKEN = "No Login Token";
	protected static final String REQ_KEY_TOKE = "AUTHORIZATION";
	
	/**
	 * Sets the token.
	 *
	 * @param token the new token
	 */
	protected void setToken(String token) {
		mToken = token;
	}
	
	/**
	 * Gets the token.
	 *
	 * @return the token
	 */
	protected String getToken() {
		return mToken == null ? "" : mToken;
	}

}
