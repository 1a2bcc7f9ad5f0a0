/*
 * Sends the device's push status to the configured server as Act=2, with the stored token and the
 * given state, then reports the server's result through the callback.
 */
package com.nd.push.action;

import android.content.Context;

import com.nd.push.Config;
import com.nd.push.constant.ConstantParam;
import com.nd.push.https.PHttpResponse;

import java.util.HashMap;
import java.util.Map;

public class PSubmitChannelStateAct extends PBaseAct{
	int state = 0;
	private IActCallback<Integer> callback = null;
	public PSubmitChannelStateAct(Context context,int state,IActCallback<Integer> callback) {
		super(context);
		this.callback = callback;
		Config  config =new Config();
		url = config.getServer();
		this.state = state;
		
	}

	@Override
	protected void onFailed(int err) {
		// On network failure the callback gets -100 and 0 in place of the state.
		callback.doBack(err, "网络连接错误", 0);

	}

	@Override
	protected void onSuccess(PHttpResponse resp) {
		String error = resp.getValueByParam("ErrorCode");
		String errDes = resp.getValueByParam("ErrorDesc");
		// On a reply the submitted state is echoed back, and a missing ErrorCode becomes -1.
		callback.doBack(error ==null?-1:Integer.valueOf(error), errDes,state);
	}

	@Override
	protected Map<String, String> setUploadParam() {
        HashMap<String,String> param=new HashMap<String,String>();
        param.put("Act", String.valueOf(2));
        param.put("DeviceToken", ConstantParam.token);
        param.put("Status",String.valueOf(state));
		return param;
	}

}
