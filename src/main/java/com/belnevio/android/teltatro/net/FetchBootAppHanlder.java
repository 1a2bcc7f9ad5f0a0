package com.belnevio.android.teltatro.net;

/**
 * 开机启动应用信息获取处理器。返回内容与机刷阈值相同："Result"数组的每一项解析后以getValue取得的值
 * (应用标识)为键存入HashMap，见FetchFabricationHandle
 * 
 * @param <K>
 *            键的类型
 * @param <V>
 *            解析后对象实例类型
 */
public abstract class FetchBootAppHanlder<K, V> extends FetchFabricationHandle<K, V> {
}
