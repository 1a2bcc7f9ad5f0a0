package com.nd.push.constant;

/**
 * Push通道运行时共享的参数
 */
public class ConstantParam {

	/**
	 * 服务器分配的PUSH渠道标识码(DeviceToken)，未取得或已注销时为null
	 */
	public static String token = null;

}
