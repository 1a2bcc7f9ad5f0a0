/*
 * Fetches topic data for a url along the same cache-then-network path as the detail task and
 * parses the Result object into a WhereEdgeInBean. It supplies no refresh handlers: all three
 * getters return null.
 */
package com.belnevio.android.teltatro.detail.task;

import android.content.Context;
import android.text.TextUtils;

import com.belnevio.android.teltatro.bean.WhereEdgeInBean;
import com.belnevio.android.teltatro.detail.handle.RefreshType;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialTopicDataTask extends Task<WhereEdgeInBean> {
	
	private String url;
	   private String requestresult;
	   
	   public SpecialTopicDataTask( Context context, String url, HandleType type,
			Boolean refresh, RefreshType refreshType) {
		   super(context, type, refresh, refreshType);
			this.url = url;
	   }
	   
	@Override
	public int getTaskId() {
		return 2013091601;
	}

	@Override
	public String taskDoing() throws Exception {
		if(TextUtils.isEmpty(url)){
    		LogUtil.w("UnBalancedDataTask", "the url is null so that the request can not request.");
    	}
		LogUtil.v("UnBalancedDataTask", url);
		return doGet();
		}

	private String doGet() throws Exception {
		// The cached copy is tried first; only a null read goes to the network, and a non-null
		// response is saved to the same path.
		String mPath = JSONUtil.getCacheHttpPath(url);
		requestresult = JSONUtil.getContentFromFile(mPath,
				604800000L);
		if (requestresult == null) {
			requestresult = JSONUtil.get(url);
			if (requestresult != null)
				JSONUtil.jsonObjectToFile(requestresult, mPath, null);
		}
		return requestresult;
	}
	
	@Override
	public WhereEdgeInBean parseData() throws JSONException {
		WhereEdgeInBean bean = new WhereEdgeInBean();
		// A missing response counts as a parse failure; malformed top-level JSON also throws, but
		// errors inside the bean's initialisation are swallowed and a partly filled bean is
		// returned.
		if (requestresult == null) {
			throw new JSONException("no response data");
		}
		JSONObject obj = new JSONObject(requestresult);
		try {
			JSONObject tempObj = obj.optJSONObject("Result");
			bean.initDataFormJSONObject(tempObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * All three handler getters return null, so callers get no refresh object for any outcome.
	 */
	@Override
	public RefreshType getSuccessRefresh() {
		return null;
	}

	@Override
	public RefreshType getServerSideFailedRefresh() {
		return null;
	}

	@Override
	public RefreshType getParseFailedRefresh() {
		return null;
	}

}
