/*
 * Turns pushed message data into stored messages and notifications. nofity runs parseJSONObject on
 * a background thread, which filters upgrade messages against installed apps, stores the rest
 * through MessageProvider and returns the newest stored record. Back on the main thread,
 * MessageNotify posts that record and calls notifyNewNum. updateNum handles an opened message: it
 * applies updateIsNew, deletes upgrade messages and calls notifyNewNum again.
 */
package com.belnevio.android.teltatro.message;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBusiness {

	private static MessageBusiness instance = null;

	public MessageBusiness() {

	}

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static MessageBusiness getInstance() {
		// Created on the first call; the same instance is returned afterwards.
		if (instance == null) {
			instance = new MessageBusiness();
		}

		return instance;
	}
	
	/**
     * 消息的发送
     * @param data 实际的内容
     */
    public void nofity(final Context context, final String data) {
        // context and data are captured by the task, so execute passes no parameters and
        // doInBackground ignores params.
        new AsyncTask<String,Integer,MessageBean>(){

			@Override
			protected MessageBean doInBackground(String... params) {
				return parseJSONObject(context,data);
			}
			
			@Override
			protected void onPostExecute(MessageBean result) {
				// A null result, from bad data, no items or nothing kept, posts no notification.
				if (result != null) {
					MessageNotify mn = new MessageNotify(result);
					mn.notifyNewNum(context);
					mn.notify(context);
				}
			}
        	
        }.execute();
    	
    }
    
    /**
     * 解析消息内容并存入本地
     * @param content 实际的内容
     * @return 最新的消息记录
     */
    public MessageBean parseJSONObject(final Context context, String content) {
        MessageBean result = null;
        // The installed app list is loaded on every call, even for empty content, and is used only
        // to filter upgrade messages.
        List<InstalledAppBean> appList = SoftUtil.getUserInstalledAppList(Teltatro.getContext());
		try {
			if (!TextUtils.isEmpty(content)) {
				JSONObject jsonObject = new JSONObject(content);
				// getInt throws if "Code" is missing; that JSONException is caught below and null
				// is returned, as it is for any code other than 0.
				int code = jsonObject.getInt("Code");
				if (code == 0) {
					JSONArray itemsArray =jsonObject.getJSONObject("Result").getJSONArray("items");
					if (itemsArray != null && itemsArray.length() > 0) {
						List<MessageBean> beans = new ArrayList<MessageBean>();
						int size = itemsArray.length();
						for (int i=0; i<size; i++) {
							MessageBean bean = new MessageBean();
							bean.initDataFromJson(itemsArray.getJSONObject(i));
							 if (bean.isExisitAppBean()) {
								 // 升级消息仅在已安装版本低于推送版本时保留
  						       for (int j=0; j<appList.size(); j++) {
  						            // An upgrade message is kept only when a matching package is
  						            // installed with a lower versionCode: installed 10 against
  						            // pushed 12 keeps it, 12 against 12 drops it, and a package
  						            // that is not installed drops it.
  						            if (appList.get(j).packageName.equals(bean.getAppBean().identifier) && appList.get(j).versionCode < bean.getAppBean().versionCode) {
  						            	 LogUtil.d("MessageBusiness", "当前的版本："+appList.get(j).versionCode + ".消息的版本："+bean.getAppBean().versionCode );
  										beans.add(bean);
  						            }
  						        }
							} else {
								// 实际消息
								beans.add(bean);
							}
						}
						int totalNotReadNum = beans.size()-1;
						// Stores from the last kept message back to the first, so the first item
						// of the response is inserted last.
						for (int i = totalNotReadNum; i >=0; i--) { 
							MessageBean bean =  beans.get(i);
							// uin is filled only for a logged-in user; otherwise it stays null in
							// the stored record.
							if (SessionBusiness.getInstance().isLogined()) {
							    bean.uin = SessionBusiness.getInstance().getUserUin();
							} 
							MessageProvider.getInstance(context).insert(bean);
						}
						if (!beans.isEmpty()) {
							// The result is read back from the provider with findMaxRecords rather
							// than taken from beans.
							result = MessageProvider.getInstance(context).findMaxRecords();
						}
					}
				}
			}
		} catch (JSONException e) {
			// On a parse error, messages already inserted stay stored, and null is returned.
			e.printStackTrace();
		}
		return result;
    }
    
	public  void updateNum(Context context, int id) {
		MessageBean bean = MessageProvider.getInstance(context).findRecordById(id);
		if (bean!=null) {
			// Upgrade messages (opType 2) are deleted once opened; other messages stay and only go
			// through updateIsNew.
			if (bean.opType==2) { //升级消息
				delMsgById(context,id);
			}
			MessageProvider.getInstance(context).updateIsNew(id);
			final MessageNotify mn = new MessageNotify();
			// The count is refreshed after the update and the possible deletion have been made.
			mn.notifyNewNum(context);
		}
	}
	
	public void delMsgById(Context context, int id) {
		MessageProvider.getInstance(context).delRecordsById(id);
	}
	
}
