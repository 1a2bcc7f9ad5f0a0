package com.teltatro.qbonsdk.solomo.data;

/**
 * Envelope every coupon service reply carries, read with Gson:
 * {"status":"ok","code":"200","message":"...","detail":"..."}. status stays null when the reply
 * has none; code starts as "" so ApiHandler can compare it even for a body it could not read.
 */
public class BaseResponse {
	private String status;
	private String code = "";
	private String message = "";
	private String detail = "";

	public String getStatus() {
		return status;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
