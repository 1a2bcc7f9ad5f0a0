/*
 * Keeps the push channel's status string and last error text in a lazily created shared instance.
 * setStatus records both, and for the connected and error actions it broadcasts an intent whose
 * action is the status string, with errCode and errDes extras. getDeviceToken exposes the stored
 * token only while the status is C_CONNECTED. Broadcasting goes through PushService.ps, so
 * PushService must already be created.
 */
package com.nd.push;

import android.content.Intent;

import com.nd.push.constant.ConstantParam;

public class StatusManagement {

	private static StatusManagement	singlton			= null;

	public final static String		C_DIS_CONNECTED		= "com.nd.push.disconnect";

	public final static String		C_CONNECTED			= "com.nd.push.connected";

	/**
	 * These integer codes are what PushService submits; the String constants are the status values
	 * and broadcast actions.
	 */
	public final static int			CHANNEL_STATE_DIS_CONNECT = 0;
	
	public final static int			CHANNEL_STATE_CONNECTED		= 1;
	
	public final static String			CHANNEL_STATE_ACTION_CONNECT_ERROR			= "com.nd.push.error";
	
	public String					status		        = C_DIS_CONNECTED;

	private String errDes = "";

	public static StatusManagement getInstance() {
		if (singlton == null) {
			singlton = new StatusManagement();
		}
		return singlton;
	}

	public void broadCastState(String action, int errCode, String errDes) {
		Intent intent = new Intent(action);
		intent.putExtra("errCode", errCode);
		intent.putExtra("errDes", errDes);
		PushService.ps.sendBroadcast(intent);
	}

	public void setStatus(String aStatus, int errCode, String errDes) {
		this.status = aStatus;
		this.errDes = errDes;
		// Any other status value is stored silently; the error text is replaced either way.
		if (this.status.equals(C_CONNECTED) || this.status.equals(CHANNEL_STATE_ACTION_CONNECT_ERROR))
			broadCastState(aStatus, errCode, errDes);
	}

	public String getDeviceToken() {
		// Returns null in every status except C_CONNECTED, even if a token has been stored.
		if (!status.equals(C_CONNECTED)) {
			return null;
		}
		return ConstantParam.token;
	}

	public String getErrDes() {
		return errDes;
	}

}
