/*
 * Fetches a list of tab entries from a URL and hands it to a TabListener. requestTab passes the
 * URL to FetchDataHelper with a handler whose parseData compares the response with a copy cached
 * on disk under a path derived from the URL. If they differ, parseData calls parseJSON and
 * rewrites the cache. onSuccess and onFailed both end at the listener, so a null list can mean
 * unchanged content, a parse error or a failed request.
 */
package com.belnevio.android.teltatro.business;

import com.belnevio.android.teltatro.bean.AdBean;
import com.belnevio.android.teltatro.net.FetchBeanHandler;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description：选项卡处理中心
 * 
 */
public class TabBusiness {

	private static String tag = "TabBusiness";
	private static int act = 222;
	
	/**
	 * 请求选项卡
	 * 
	 * @param url
	 * @param TabListener
	 * 
	 */
	public static void requestTab(final String url, final TabListener TabListener) {
			LogUtil.d(tag, url);
			FetchDataHelper.request(url, new FetchBeanHandler<List<AdBean>>() {

				@Override
				protected List<AdBean> parseData(JSONObject jsonObject)
						throws JSONException {
					List<AdBean> list = null;
					try{
						// The cache file is looked up by the same URL-derived path that is written
						// below. The comparison is on the exact JSON text, so any change in
						// serialization counts as new content.
						String tabJsonStr = JSONUtil.getContentFromFile(JSONUtil.getCacheHttpPath(url), null);
						 if(tabJsonStr!=null&&tabJsonStr.equals(jsonObject.toString())){
							 // 与缓存内容相同，无需更新
							 list = null;
						 }else{
							 list = parseJSON(jsonObject);
							 // The cache is rewritten only when parseJSON returned a list. A
							 // response without Result or Value gives null, and the older cached
							 // copy stays in place.
							 if(list!=null){
								JSONUtil.jsonObjectToFile(jsonObject.toString(),  JSONUtil.getCacheHttpPath(url), null);
							 }
						 }
					}catch(Exception e){
						// Any exception, including file read or write errors, becomes a null list
						// here rather than propagating out of parseData.
						list = null;
					}
					return list;
				}
				
				@Override
				protected void onSuccess(List<AdBean> bean) {
					// With a null listener the result is simply dropped.
					if(TabListener != null){
						TabListener.onTabFinish(bean);
					}
				}

				@Override
				protected void onFailed(int reason, Throwable throwable) {
					if(TabListener != null){
						// Failures are reported the same way as an unchanged cache, as null.
						TabListener.onTabFinish(null);
					}
				}
				
			});
	}
	
	public interface TabListener {
		/**
		 * 
		 * 选项卡请求完成后的回调
		 * 
		 * @param list
		 * 
		 */
		public void onTabFinish(List<AdBean> list);
	}
	
	/**
	 * 解析选项卡JSON
	 * 
	 * @param jsonObj
	 * @return
	 * 
	 */
	public static List<AdBean> parseJSON(JSONObject jsonObj) {
		List<AdBean> list = null;
		if(jsonObj == null){
			return list;
		}
		
		try {
			
			LogUtil.d(tag, "Tab == " + jsonObj.toString());
			
			JSONArray jsonResArray = jsonObj.getJSONArray("Result");
			// Only the first element of Result is read. For example
			// {"Result":[{"Value":[{"LogoUrl":"a","Desc":"b","TargetUrl":"c"}]}]} yields one
			// AdBean.
			JSONArray dataArray = ((JSONObject) jsonResArray.get(0)).getJSONArray("Value");
			// The list is created only after both arrays are found. A missing array returns null,
			// while an empty Value array returns an empty list.
			list = new ArrayList<AdBean>();
			for (int i=0; i<dataArray.length(); i++) {
				JSONObject jsonApp = dataArray.getJSONObject(i);
				AdBean bean = new AdBean();
				bean.logoUrl = jsonApp.getString("LogoUrl");
				bean.desc = jsonApp.getString("Desc");
				bean.targetUrl = jsonApp.getString("TargetUrl");
				list.add(bean);
			}
			
		} catch (Exception e) {
			// An entry missing any of the three keys stops the loop, and the entries already added
			// are still returned.
			LogUtil.w(tag,"json解析失败："+e.getMessage());
		}
		return list;
	}
	
}
