/*
 * Timing helpers for notifications. They store a post time, test whether an interval has elapsed,
 * and read integer thresholds and day counts from remote config with fallbacks.
 */
package com.belnevio.android.teltatro.notify;

import android.content.Context;

import com.belnevio.android.teltatro.business.ActAndParamConfigBusiness;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;

public class NotifyUtil {

    public static final long UNLOCK_CHECKED_TIME = 30 * SystemConst.MINUTE;
    
    public static void setNotifyTime(Context ctx, String key){
        PreferenceUtil.putLong(ctx, key, System.currentTimeMillis());
    }
    
    /**
     * 比较时间是否超时
     * @param ctx
     * @param notifyTime
     * @return
     */
    public static boolean isCompareTimeOut(Context ctx, long notifyTime, long intervalTime){
        // The interval counts as elapsed once it is reached, e.g. a post 7 days old with a 7-day
        // interval gives true.
        return (System.currentTimeMillis() - notifyTime) >= intervalTime;
    }
    
    public static int getIntByKey(int key, int defaultValue){
        String value = ActAndParamConfigBusiness.getParamValue(key, String.valueOf(defaultValue));
        
        int result = StringUtil.stringToInt(value);
        // A configured value that parses to 0 is replaced by the default, so 0 itself can never
        // take effect.
        return result == 0 ? defaultValue : result;
    }
    
    public static long getDefaultDay(int key, int defaultValue){
        // The configured count is multiplied by SystemConst.DAY, e.g. default 7 yields 7 * DAY.
        return getIntByKey(key, defaultValue) *  SystemConst.DAY;
    }
    
}
