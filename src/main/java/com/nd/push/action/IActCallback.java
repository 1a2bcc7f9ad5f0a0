package com.nd.push.action;

/**
 * 网络数据请求回调接口
 *
 */
public interface IActCallback<T> {
	/**
	 * 数据请求返回及数据解析
	 */
	void doBack(int resultcode,String errDesc,T data);
}
