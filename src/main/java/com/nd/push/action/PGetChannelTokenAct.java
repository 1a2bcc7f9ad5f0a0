/*
 * Asks the configured server for this device's push token, sending Act=1 with the device IMEI, and
 * reports the answer through the callback.
 */
package com.nd.push.action;

import android.content.Context;

import com.nd.push.Config;
import com.nd.push.https.PHttpResponse;
import com.nd.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Job:用于请求PUSH渠道标识码
 */

public class PGetChannelTokenAct extends PBaseAct {
	private IActCallback<String> callback ; 

	public PGetChannelTokenAct(Context context, IActCallback<String> callback) {
		super(context);
		this.callback = callback;
		Config config =new Config();
		url = config.getServer();
	}

	@Override
	protected void onFailed(int err) {
		// Network failures arrive from PBaseAct as -100, and the callback then gets an empty
		// token.
		callback.doBack(err, "网络连接错误", "");
	}

	@Override
	protected Map<String, String> setUploadParam() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("Act", String.valueOf(1));//请求PUSH渠道标识码
		param.put("IMEI", Util.getDeviceIMEI(ctx));
		return param;
	}

	@Override
	protected void onSuccess(PHttpResponse response) {
		String token = response.getValueByParam("DeviceToken");
		String errorCode = response.getValueByParam( "ErrorCode");
		String err = response.getValueByParam("ErrorDesc");
		// A missing ErrorCode gives -1; otherwise its parsed number is passed on with DeviceToken
		// and ErrorDesc.
		int resultCode = errorCode == null ? -1 : Integer.valueOf(errorCode);
		callback.doBack(resultCode,err, token);
	}

}
