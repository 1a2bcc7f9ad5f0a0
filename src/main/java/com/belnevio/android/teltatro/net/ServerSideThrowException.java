package com.belnevio.android.teltatro.net;

/**
 * 服务端返回的错误：接口返回的"Code"不为0时，携带该错误码与"ErrorDesc"错误描述
 * 
 */
public class ServerSideThrowException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 服务端返回的错误码
	 */
	private int mMessageCode;

	/**
	 * @param code
	 *            服务端返回的错误码("Code")
	 * @param message
	 *            服务端返回的错误描述("ErrorDesc")
	 */
	public ServerSideThrowException(int code, String message) {
		super(message);
		mMessageCode = code;
	}

	/**
	 * 服务端返回的错误码
	 * 
	 * @return
	 */
	public int getMessageCode() {
		return mMessageCode;
	}
}
