package com.belnevio.android.teltatro.business.interfaces;

/**
 * <br>功能简述:Push服务调用的实例化接口
 */
public interface IPushServiceBusiness {

}
