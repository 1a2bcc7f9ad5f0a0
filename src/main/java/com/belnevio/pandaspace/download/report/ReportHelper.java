/*
 * Shared helpers for the download and install reports: request signing, task-type codes, the app
 * parameter check, and extra app parameters added to a request.
 */
package com.belnevio.pandaspace.download.report;

import android.text.TextUtils;

import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.util.code.DesUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.PicTaskInfo;
import com.belnevio.pandaspace.download.bean.RingTaskInfo;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.ThemeTaskInfo;

import java.net.URLEncoder;
import java.util.HashMap;

public class ReportHelper {

	/**
         *  获取安全校验码
     * @param resId
     * @param point
     */
	public static String getSign(final String resId, final String point) {
	    StringBuilder builder = new StringBuilder();
		builder.append(SystemVal.imei + ",");
		builder.append(resId + ",");
		long currentTimeMillis = System.currentTimeMillis();
		long time = currentTimeMillis / 1000;
		builder.append(time);
		if (point != null) {
		    builder.append("," + point);
		}
		String DES_KEY_SOFT_DOWNLOAD = "YOUR_DES_KEY_SOFT_DOWNLOAD";
		String sourt = builder.toString();
		String sign = URLEncoder.encode(DesUtil.encode(sourt, DES_KEY_SOFT_DOWNLOAD));
		return sign;
	}

	
	/**
	 * Codes: AppTaskInfo 1, ThemeTaskInfo 2, RingTaskInfo 3 or 26 by ring type, PicTaskInfo 4, and
	 * anything else, including null, -1.
	 */
	public static int getTaskType(TaskInfo taskInfo) {
	    int type;
	    if (taskInfo instanceof AppTaskInfo) {
	        type = 1;
	    } else if (taskInfo instanceof RingTaskInfo) {
	        // 铃声类型26为百度音乐
	        final RingTaskInfo ringTaskInfo = (RingTaskInfo)taskInfo;
            if (ringTaskInfo.getRingType() != 26) {
                type = 3;
            } else {
                type = 26;
            }
        }
	    else if (taskInfo instanceof ThemeTaskInfo) {
            type = 2;	        
	    } else if (taskInfo instanceof PicTaskInfo) {
	        type = 4;
	    }    
        else {
	        type = -1;
	    }
	    return type;
	}
    
    /**
     * True when either a resId or a package name is present. For example, (0, "a.b") passes and
     * (0, "") fails.
     */
    public static boolean checkParams(int resId, String packageName){
        return resId != 0 || !TextUtils.isEmpty(packageName);
    }
    
    
    // 上报参数：是否增量更新、包名及placeId
    public static void appendParamsForApp(AppTaskInfo appTaskInfo, HashMap<String, String> otherParams){
            // isIncr is "1" for incremental updates and "0" otherwise. String.valueOf turns a null
            // package name into the text "null".
            otherParams.put("isIncr", String.valueOf(
                    ((appTaskInfo.getTaskType() == AppTaskInfo.TaskType.APP_INCREASE)? 1 : 0)));
            otherParams.put("idf", String.valueOf(appTaskInfo.getPackageName()));
            // placeId is read from the download URL's query and added only when it is non-empty.
            final UrlParse urlParse = new UrlParse(appTaskInfo.getUrl());
            final String placeId = urlParse.getValue("placeId");
            if (!TextUtils.isEmpty(placeId)) {
                otherParams.put("placeId", placeId);
            }
    }
}
