/*
 * Holds a password-grant login as four body fields: client ID, grant type, user name and password.
 * build writes all four into the body map under fixed keys.
 */
package com.teltatro.lib.module.request.mart;

import com.teltatro.lib.module.request.AbsReqAdapter;

public class AuthRequest extends AbsReqAdapter {

	private static final String REQ_ID = "client_id";
	private static final String REQ_TYPE = "grant_type";
	private static final String REQ_NAME = "username";
	private static final String REQ_PW = "password";

	private String mId = "";
	/**
	 * Nothing reassigns this field, so grant_type is always sent as "password".
	 */
	private String mType = "password";
	private String mName = "";
	private String mPw = "";

	/**
	 * Each argument maps to one body field: authCode to client_id, userName to username,
	 * teltatroToken to password.
	 */
	public AuthRequest(String authCode, String userName, String teltatroToken) {
		mId = authCode;
		mName = userName;
		mPw = teltatroToken;
	}

	@Override
	public void build() {
		// Each put uses a fixed key, so calling build again overwrites the same four entries
		// instead of adding more.
		getBodyData().put(REQ_ID, mId);
		getBodyData().put(REQ_TYPE, mType);
		getBodyData().put(REQ_NAME, mName);
		getBodyData().put(REQ_PW, mPw);
	}
}
