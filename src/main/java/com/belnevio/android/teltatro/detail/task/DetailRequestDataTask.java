/*
 * Loads the detail record for a url, using a cached copy when one is found and otherwise fetching
 * it and saving it to that cache path, then parses the JSON's Result object into a SoftDetialBean.
 * taskDoing must run before parseData, since it fills requestresult. The success handler is kept
 * in the static sip, which every instance shares and HobbyTask reads; getSnapAdapter and clear
 * work through it.
 */
package com.belnevio.android.teltatro.detail.task;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;

import com.belnevio.android.teltatro.bean.SoftDetialBean;
import com.belnevio.android.teltatro.detail.handle.RefreshType;
import com.belnevio.android.teltatro.detail.module.DetailDataRequestParseFailedImp;
import com.belnevio.android.teltatro.detail.module.DetailDataRequestServerFaliedImp;
import com.belnevio.android.teltatro.detail.module.DetailDataRequestSuccessImplements;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取所有数据
 * 
 * */
public class DetailRequestDataTask extends Task<SoftDetialBean> {
   private String url;
   private String requestresult;
   /**
    * Replaced by each getSuccessRefresh call and nulled by clear, so getSnapAdapter returns null
    * until a success handler exists.
    */
   public static DetailDataRequestSuccessImplements sip ;
   public DetailRequestDataTask(Context context,String url,HandleType type,
		   Boolean refresh,RefreshType refreshType) {
	super(context, type, refresh, refreshType);
	this.url = url;
   }

   /**
    * 请求数据
    * */
    
	@Override
	public String taskDoing() throws Exception {
	   	// An empty url is only logged; the request still goes ahead.
	   	if(TextUtils.isEmpty(url)){
    		LogUtil.w("DetailRequestData", "the url is null so that the request can not request.");
    	}
		LogUtil.v("DetailRequestData", url);
		return doGet();
	}

	private String doGet() throws Exception {
		// The cache file path comes from the url, so the same url reuses the same file.
		String mPath = JSONUtil.getCacheHttpPath(url);
		requestresult = JSONUtil.getContentFromFile(mPath,
				604800000L);
		// A null cache read means the network is tried; a fetched response is written to the cache
		// path, and a null one is returned as is.
		if (requestresult == null) {
			requestresult = JSONUtil.get(url);
			if (requestresult == null) {
				new DetailDataRequestParseFailedImp();
			} else {
				JSONUtil.jsonObjectToFile(requestresult, mPath, null);
			}
		}
		return requestresult;
	}

	@Override
	public SoftDetialBean parseData() throws JSONException {
		SoftDetialBean bean = new SoftDetialBean();
		// 数据解析
		try {
			// Any failure, including one from the bean's own initialisation, is rethrown as
			// JSONException, so callers see a single failure type.
			JSONObject obj = new JSONObject(requestresult);
			JSONObject tempObj = obj.optJSONObject("Result");
			bean.initDataFormJSONObject(tempObj);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException(String.valueOf(e));
		}
		return bean;
	}

    @Override
    public int getTaskId() {
    	return 2013080701;
    }
    
    @Override
	public RefreshType getSuccessRefresh() {
    	// Each call builds a fresh handler and stores it in the static sip, replacing the one from
    	// an earlier detail load.
    	sip = null;
		return sip = new DetailDataRequestSuccessImplements();
	}
	
	@Override
	public RefreshType getServerSideFailedRefresh() {
		return new DetailDataRequestServerFaliedImp();
	}
	
	@Override
	public RefreshType getParseFailedRefresh() {
		return new DetailDataRequestParseFailedImp();
	}

 	public PagerAdapter getSnapAdapter(){
		return sip != null ? sip.getSnapAdapter() : null;
   }
    
 	/**
 	 * Releases the shared handler and the last response; after this, getSnapAdapter returns null
 	 * and HobbyTask gets no success handler.
 	 */
 	public void clear(){
 		if(sip != null){
 			sip.clear();
 			sip = null;
 		}
 		requestresult = null;
 	}
 	
 	@Override
 	protected void finalize(){
 		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }
}
