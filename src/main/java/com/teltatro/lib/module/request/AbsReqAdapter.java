package com.teltatro.lib.module.request;

import com.teltatro.lib.module.options.ContentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Base for request objects: holds an app key plus header and body maps that subclasses fill in
 * build().
 */
public abstract class AbsReqAdapter implements IRequest {
	private String mAppKey;
	private ContentType mContentType;
	private Map<String, Object> mHeaderData;
	private Map<String, Object> mBodyData;
	protected static final String ERR_INIT_KEY = "No Teltatro APPKEY";
	protected static final String REQ_KEY_APPKEY = "Appkey";
	
	/**
	 * Sets the content type.
	 *
	 * @param contentType the new content type
	 */
	public void setContentType(ContentType contentType) {
		mContentType = contentType;
	}

	/**
	 * Gets the content type.
	 *
	 * @return the content type
	 */
	public ContentType getContentType() {
		// The Json default is stored on first read, so every later call returns the same value
		// until setContentType changes it.
		if (mContentType == null) {
			mContentType = ContentType.Json;
		}
		return mContentType;
	}

	/**
	 * Sets the app key.
	 *
	 * @param key the key
	 */
	protected void setKey(String key) {
		mAppKey = key;
	}

	/**
	 * Gets the app key.
	 *
	 * @return the key, or an empty string if none was set
	 */
	protected String getKey() {
		return mAppKey == null ? "" : mAppKey;
	}

	/**
	 * 將資料放在request的Header裡面
	 * 
	 * @param key
	 * @param value
	 */
	protected void putHeaderData(String key, Object value) {
		getHeader().put(key, value);
	}

	/**
	 * Get header data(Map).
	 *
	 * @return the header
	 */
	public Map<String, Object> getHeader() {
		// The map is created on first use, so this never returns null and callers may put into the
		// returned map directly.
		if (mHeaderData == null) {
			mHeaderData = new HashMap<String, Object>();
		}
		return mHeaderData;
	}

	/**
	 * 將資料放在request的Body裡面
	 * 
	 * @param key
	 * @param value
	 */
	protected void putBodyData(String key, Object value) {
		getBodyData().put(key, value);
	}

	/**
	 * Gets the data.
	 *
	 * @return the data
	 */
	public Map<String, Object> getBodyData() {
		if (mBodyData == null) {
			mBodyData = new HashMap<String, Object>();
		}
		return mBodyData;
	}

	/**
	 * 將Map<Sring, Object>轉換成List<NameValuePair> 
	 *
	 * @return the body
	 */
	public List<NameValuePair> getBodyPair() {
		List<NameValuePair> pair = new ArrayList<NameValuePair>();
		// Pair order follows HashMap iteration, not insertion order. A null value in the body
		// throws NullPointerException on toString().
		for (Map.Entry<String, Object> entry : getBodyData().entrySet()) {
			pair.add(new BasicNameValuePair(entry.getKey(), entry.getValue()
					.toString()));
		}
		return pair;
	}
	
	/**
	 * 清除Data的內容(Header & Body)
	 */
	protected void resetData() {
		// Calling the getters first guarantees both fields are non-null before clear() runs.
		if (getHeader().size() > 0) {
			mHeaderData.clear();
		}
		if (getBodyData().size() > 0) {
			mBodyData.clear();
		}
	}

}
