/*
 * Limits the app's notifications with a per-day budget and a 30-minute check interval. doNotify
 * resets the day's counters when the formatted date changes. It stops when AUTO_SOFT_UPDATE_KEY is
 * off or more than four notifications have been counted today. Otherwise it tries, in order, a
 * self-update request, a message request, the speedup notification and the cleanup notification,
 * and runs at most one per call. setNotifyCount, called by NotifyBar after posting, records each
 * listed id once per day in a semicolon-separated preference and raises the day's count, and
 * doNotify's guards read both.
 */
package com.belnevio.android.teltatro.notify;

import android.content.Context;

import com.belnevio.android.teltatro.receiver.PandaSpaceUpdateManager;
import com.belnevio.android.teltatro.receiver.PrivateMessageManager;
import com.belnevio.android.teltatro.util.content.DateUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.teltatro.sdk.R;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class NotifyScheme {
    
    static final String TAG = NotifyScheme.class.getSimpleName();
    
    /**
     * doNotify addresses these ids by position (0 for self-update, 1 for speedup, 2 for cleanup),
     * so their order matters.
     */
    public static final Integer[] containNotifyId = {
        R.string.app_name,
        com.belnevio.android.teltatro.R.string.notify_b_1,
        com.belnevio.android.teltatro.R.string.notify_b_2
    };
    
    
    private boolean isContainNotifyId(int notifyId){
        // The int is boxed to Integer, so contains compares by value.
        List<Integer> list = Arrays.asList(containNotifyId);
        return list.contains(notifyId);
    }
    
    
    public void setNotifyCount(Context ctx, int notifyId){
        // The reset runs first so that a count left from an earlier day is not extended.
        resetNotify(ctx);
        
        boolean isContain = isContainNotifyId(notifyId);
        // 是否已经推送过此通知
        boolean isNotifyed = isContainNotifyedId(ctx, notifyId);
        
        // Ids not in the list, and ids already recorded today, leave the count unchanged, so
        // reposting the same id never counts twice.
        if(isContain && !isNotifyed){
            int num = PreferenceUtil.getInteger(ctx, "KEY_DAY_NOTIFY_NUM", 0);
            num += 1;
            PreferenceUtil.putInteger(ctx, "KEY_DAY_NOTIFY_NUM", num);
            
            putNotifyedId(ctx, notifyId);
        }
        
    }
    
    /**
     * 判断是否时间已更新，若更新需要重置表示
     * @param ctx
     */
    private void resetNotify(Context ctx){
        String dataTime = PreferenceUtil.getString(ctx, "KEY_DAY_NOTIFY_TIME", "");
        String curTime = DateUtil.format(new Date());
        // The formatted date is the day key. Any difference, including the empty default on first
        // run, clears both the count and the posted-id list.
        if(!curTime.equals(dataTime)){
            PreferenceUtil.putString(ctx, "KEY_DAY_NOTIFY_TIME", curTime);
            PreferenceUtil.putInteger(ctx, "KEY_DAY_NOTIFY_NUM", 0);
            PreferenceUtil.putString(ctx, "KEY_DAY_NOTIFYED_ITEM", "");
        }
    }
    
    
    private void putNotifyedId(Context ctx, int notifyId){
        String items = PreferenceUtil.getString(ctx, "KEY_DAY_NOTIFYED_ITEM", "");
        // Ids are appended in order, e.g. 12 and then 34 build "12;34".
        if("".equals(items)){
            items = String.valueOf(notifyId);
        }else{
            items += (";" + String.valueOf(notifyId));
        }
        PreferenceUtil.putString(ctx, "KEY_DAY_NOTIFYED_ITEM", items);
        
    }
    
    
    private boolean isContainNotifyedId(Context ctx, int notifyId){
        String notifyedItems = PreferenceUtil.getString(ctx, "KEY_DAY_NOTIFYED_ITEM", "");
        
        boolean contains = false;
        if(!"".equals(notifyedItems)){
            String[] itemArray = notifyedItems.split(";");
            List<String> list = Arrays.asList(itemArray);
            // Each token is compared with the id's decimal string as a whole, so 12 does not match
            // 123.
            return list.contains(String.valueOf(notifyId));
        }
        return contains;
    }

    private boolean isUnLockTimeOut(Context ctx) {

        long notifyTime = PreferenceUtil.getLong(ctx, "KEY_UNLOCK_CHECKED_TIME", 0);
        // On the first call the current time is stored and true is returned, so the first doNotify
        // proceeds at once.
        if(notifyTime == 0){
            PreferenceUtil.putLong(ctx, "KEY_UNLOCK_CHECKED_TIME", System.currentTimeMillis());
            return true;
        }else{
            // After that, true once UNLOCK_CHECKED_TIME (30 minutes) has passed since the stored
            // time.
            return NotifyUtil.isCompareTimeOut(ctx, notifyTime, NotifyUtil.UNLOCK_CHECKED_TIME);
        }
    }

    /**
     * 判断是否需要提示
     */
    public void doNotify(Context ctx) {
        doNotify(ctx, 0);
    }
    
    /**
     * 判断是否需要提示
     */
    public void doNotify(Context ctx, long startTime) {
        resetNotify(ctx);
        
        int num = PreferenceUtil.getInteger(ctx, "KEY_DAY_NOTIFY_NUM", 0);
        
        // 判断是否开启自升级
        boolean isCheck = PreferenceUtil.getBoolean(ctx, "AUTO_SOFT_UPDATE_KEY", true);
        
        // When the update preference is off, or more than four notifications were counted today,
        // no check runs.
        if(!isCheck || num > 4){
            return;
        }
        
        LogUtil.d(TAG, "doNotify....start");
        NotifyBusiness nb = new NotifyBusiness();
        boolean isLock = isUnLockTimeOut(ctx);
        if (isLock) {
            // The check time is stamped again, so the next pass waits another 30 minutes.
            PreferenceUtil.putLong(ctx, "KEY_UNLOCK_CHECKED_TIME", System.currentTimeMillis());

            // In this else-if chain only the first matching branch runs per call. An id already
            // posted today makes its branch fall through to the next one.
            if (!isContainNotifyedId(ctx, containNotifyId[0]) && PandaSpaceUpdateManager.compareUpateTime(ctx)) {
                LogUtil.d(TAG, "request self update...");
                requestUpdate(ctx);
            } else if (PrivateMessageManager.compareUpateTime(ctx)) {
                LogUtil.d(TAG, "request message ...");
                requestMessage(ctx);
            } else if (!isContainNotifyedId(ctx, containNotifyId[1]) && nb.isNotifyOneSpeed(ctx)) {
                LogUtil.d(TAG, "request one speed ...");
                nb.notifyOneSpeed(ctx);
            } else if (!isContainNotifyedId(ctx, containNotifyId[2]) && nb.isNotifyClearup(ctx)) {
                LogUtil.d(TAG, "request clear up ...");
                nb.notifyClearup(ctx);
            }
            
        }
    }
    
    // 更新检测
    private void requestUpdate(Context ctx){
        new PandaSpaceUpdateManager(ctx).requestSync();
    }
    
    // 消息检测
    private void requestMessage(Context ctx){
        
        // Passes the stored last-message time, which is empty when none has been saved.
        new PrivateMessageManager(ctx, PreferenceUtil.getString(ctx, "private_message_last_time_key", "")).request();

    }
}
