/*
 * Builds the one-key install recommendation list. It counts the user's installed apps, requests
 * softs.ashx with act 274 and that count, and keeps only the returned items whose identifier is
 * not one of the installed package names. When Code is 0 it fills ahead, minNum, appSize, total
 * and resultApps from Result and returns true. Any other code, or any exception while loading or
 * parsing, returns false, and the fields assigned before the failure keep their new values.
 */
package com.belnevio.android.teltatro.guid;

import android.content.Context;

import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.bean.OnekeyBean;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一键安装后台处理类
 * 1.获取已安装应用
 * 2.访问后台应用数据
 * 
 * @file OneKeyData.java
 */
public class OneKeyData {
	
	/** 推荐应用安装率 */
	public float minNum = 0.7f;
	
	/** 提示内容 */
	public String ahead = "";
	
	/** App的总大小 */
    public String appSize = "";
    
    /** 应用的总个数 */
    public int total = 0;
    
    /** 已安装应用的个数*/
    public  int installedNum = 0;
    
    /** 结果应用数据 */
    public List<OnekeyBean> resultApps;

	/**
	 * 一键安装数据请求
	 */
	public boolean getOneKeyData(final Context mContxt) {
		boolean isSucess = false;
		List<InstalledAppBean> installedApp = SoftUtil.getUserInstalledAppList(mContxt);
		List<String> packageAlls = null;
		
		// The count is both the header figure and the cnt parameter sent to the server.
		installedNum = installedApp.size();
		
		UrlParse url = new UrlParse(SystemConst.BASE_URL);
		url.appendRegion("softs.ashx");
		url.putValue("act", 274);
		url.putValue("cnt",installedNum);
		
		try {
			JSONObject objResult = JSONUtil.loadJSON(url.toString());
			
			// The package list is built only on a successful code, since it serves only to filter
			// the returned items.
			if (objResult.getInt("Code") == 0) {
				packageAlls = new ArrayList<String>();
				
				for (int i = 0; i < installedNum; i++) {
					InstalledAppBean appBean = installedApp.get(i);
				    packageAlls.add(appBean.packageName);
				}
				
				JSONObject objeResult = objResult.getJSONObject("Result");

				ahead = objeResult.getString("ahead");
				// The server's ratio overwrites the 0.7 default only on a successful response.
				minNum = (float) objeResult.getDouble("ratio");
				appSize = objeResult.getString("total");
				
				JSONArray jsonAppAll = objeResult.getJSONArray("items");

				// total counts every returned item, including installed ones. For example, 10
				// items with 3 already installed give total 10 but 7 entries in resultApps.
				total = jsonAppAll.length();

				resultApps = new ArrayList<OnekeyBean>();
				for (int i = 0; i < jsonAppAll.length(); i++) {
					OnekeyBean appBean = new OnekeyBean(jsonAppAll.getJSONObject(i));
					// A linear contains check on the package list makes this filter proportional
					// to installed apps times returned items.
					if (!packageAlls.contains(appBean.identifier)) {
						resultApps.add(appBean);
					}
				}
				isSucess = true;
			}
		} catch (Exception e) {
			// 请求或解析失败时返回false
		}

		return isSucess;
	}
}
