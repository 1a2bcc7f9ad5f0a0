package com.belnevio.android.teltatro.net;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 键值表获取处理器：把返回内容"Result"数组中的每一项解析为对象，以getValue取得的值为键存入HashMap
 * 
 * @param <K>
 *            键的类型
 * @param <V>
 *            解析后对象实例类型
 */
public abstract class FetchFabricationHandle<K, V> extends BaseJsonFetchHandler {

	@Override
	protected void onReceivedData(String content) {
		try {
			JSONObject object = new JSONObject(content);
			int code = object.getInt("Code");
			if (code == 0) {
				// A later item with the same key replaces the earlier one.
				HashMap<K, V> map = new HashMap<K, V>();
				JSONArray array = object.getJSONArray("Result");
				final int count = array.length();
				for (int i = 0; i < count; i++) {
					V item = parseItem(array.getJSONObject(i));
					map.put(getValue(item), item);
				}
				sendSuccessMessage(map);
			}
			else {
				String errorDes = object.optString("ErrorDesc");
				sendErrorMessage(-99, new ServerSideThrowException(code, errorDes));
			}
		} catch (Exception e) {
			sendErrorMessage(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onSuccess(Object object) {
		onSuccessed((HashMap<K, V>) object);
	}

	/**
	 * 打印异常堆栈，并通过onError回调错误码与错误信息：服务端错误回调服务端的错误码，其他错误为-100
	 * 
	 * @param error
	 */
	@Override
	protected void onFailure(Throwable error) {
		error.printStackTrace();
		if (error instanceof ServerSideThrowException) {
			ServerSideThrowException ex = (ServerSideThrowException) error;
			onError(ex.getMessageCode(), ex.getMessage());
		} else {
			onError(-100, error.getMessage());
		}
	}

	/**
	 * 解析"Result"数组中的一项
	 * 
	 * @param object
	 * @return
	 * @throws JSONException
	 */
	public abstract V parseItem(JSONObject object) throws JSONException;

	/**
	 * 取得一项在HashMap中的键
	 * 
	 * @param item
	 * @return
	 */
	public abstract K getValue(V item);

	/**
	 * 请求成功时的回调方法
	 * 
	 * @param result
	 */
	public abstract void onSuccessed(HashMap<K, V> result);

	/**
	 * 请求失败时的回调方法
	 * 
	 * @param errorCode
	 * @param msg
	 */
	public abstract void onError(int errorCode, String msg);
}
