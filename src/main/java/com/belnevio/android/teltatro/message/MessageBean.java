/*
 * Carries one pushed message. initDataFromJson copies the basic fields from a JSON item into this
 * object and its Notify parent; when the item has an "updateApp" object, it also builds an AppBean
 * with that app's identifier and version. initDatailFromJson adds the target URL and the app list
 * used by a detail message.
 */
package com.belnevio.android.teltatro.message;

import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.notify.Notify;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBean extends Notify {
	
	public  int actionType;//	点击事件类型
	public  String uin;//	消息接受者
	public  String  detailUrl;//	消息详情url
	public  String time;//	消息推送时间
	public  int opType;//	操作类型 2升级消息
	public  String summary;//	升级，卸载 描述信息
	/**
	 * Read from "mId"; MessageBusiness and BubbleView use it to find, mark and delete the stored
	 * record.
	 */
	public  int  mId;
	public JSONObject  updateApp;//	升级应用信息
	public  int   isNew;
	
	//专题中实际使用的字段
    public String targetUrl;  //	批量应用列表数据URL
    public List<AppBean> mAppList;
    public AppBean   bean;
    
    /**
     * 是否有升级App数据
     * @return true：有，false：没有
     */
    public boolean isExisitAppBean() {
        // bean is set only by initDataFromJson when "updateApp" is present, so this separates
        // upgrade messages from plain ones.
        if (bean != null) {
            return true;
        }
        return false;
    }
    
    /**
     * 获取升级App的数据
     * @return AppBean
     */
    public AppBean getAppBean() {
        return bean;
    }
	
	/**
     * 解析json对象，填充消息字段
     * @param object  json
     * @throws JSONException json异常
     */
	public void initDataFromJson(JSONObject object ) throws JSONException {
		// optInt and optString fall back to 0 and "" for missing keys, so none of these lines
		// throw; "icon" fills iconUrl and "uiType" fills actionType.
		mId=object.optInt("mId");
		detailUrl=object.optString("detailUrl");
		iconUrl=object.optString("icon");
		title=object.optString("title");	
		content=object.optString("content");//	消息内容
		time=object.optString("time");	
		actionType=object.optInt("uiType");	
		summary=object.optString("summary");
		opType=object.optInt("opType");
		
		updateApp=object.optJSONObject("updateApp");
		// Only identifier, versionName and versionCode are copied; MessageBusiness compares
		// identifier and versionCode against installed apps.
		if (updateApp !=null) {
			bean = new AppBean();
			bean.identifier=updateApp.optString("identifier");
			bean.versionName=updateApp.optString("versionName");
			bean.versionCode=updateApp.optInt("versionCode");
			
		}
		
		
	}
	
	public void initDatailFromJson(JSONObject content) throws JSONException {
		initDataFromJson(content);
		targetUrl = content.optString("targetUrl");
        // getJSONArray throws JSONException when "appList" is missing or not an array, so that key
        // is required here, unlike the fields read above.
        JSONArray  appArray = content.getJSONArray("appList");
        if (appArray != null) {
            int size = appArray.length();
            mAppList = new ArrayList<AppBean>();
            for (int i = 0; i < size; i++) {
                // Each element goes through the AppBean JSON constructor; a non-object element
                // throws and leaves mAppList partly filled.
                AppBean bean = new AppBean(appArray.getJSONObject(i));
                mAppList.add(bean);
            }
        }
	}
}
