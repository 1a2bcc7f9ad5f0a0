/*
 * Decides whether to show the memory-speedup and storage-cleanup notifications, and builds them.
 * Each is* check compares current usage with a threshold read from remote config. It also requires
 * that no notification of that kind was posted within a configured number of days. Each notify*
 * method stamps the post time in preferences, fills a NotifyBean with the usage figure and posts
 * it through NotifyBar. NotifyScheme calls each check before the matching notify method.
 */
package com.belnevio.android.teltatro.notify;

import android.content.Context;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.manage.speedup.memory.MemoryBusiness;
import com.belnevio.android.teltatro.util.content.StorageUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;

public class NotifyBusiness {

    static final String TAG = NotifyBusiness.class.getSimpleName();

    /**
     * 是否需要提示一键加速
     * 
     * @param ctx
     * @return
     */
    public boolean isNotifyOneSpeed(Context ctx) {
        // 超过使用阈值
        float defPrecent = NotifyUtil.getIntByKey(23, 70) ;
        // 超过提示时间间隔
        long defTime = NotifyUtil.getDefaultDay(24, 7);

        // 0 means this notification was never posted, and that case skips the interval test.
        long notifyTime = PreferenceUtil.getLong(ctx, "KEY_NOTIFY_ONE_SPEED_TIME", 0);
        
        // Scaled by 100 to compare with the percent threshold, e.g. 0.82 becomes 82, which meets
        // the default threshold of 70.
        float memoryPrecent = MemoryBusiness.getUsedMemoryPercent(ctx) * 100;
        
        // Memory uses >= here, while the cleanup check below uses a strict >.
        if (memoryPrecent >= defPrecent && (notifyTime == 0 || NotifyUtil.isCompareTimeOut(ctx, notifyTime, defTime))) {
            return true;
        }
        
        return false;
    }
    
    public void notifyOneSpeed(Context ctx) {
        float memoryPrecent = MemoryBusiness.getUsedMemoryPercent(ctx) * 100;
        
        // The time is stamped before posting, so isNotifyOneSpeed returns false until the interval
        // has passed again.
        NotifyUtil.setNotifyTime(ctx, "KEY_NOTIFY_ONE_SPEED_TIME");
        NotifyBean nb = new NotifyBean();
        // The percent is truncated to an int and inserted as text, e.g. 82.7 becomes "82%" in both
        // the ticker and the title.
        nb.tickerText = ctx.getString(R.string.notify_b_1_tickertext, (int) memoryPrecent + "%");
        nb.title = ctx.getString(R.string.notify_b_1_title, (int) memoryPrecent + "%");
        // A string resource id doubles as the notification id, and NotifyScheme lists the same id
        // so the post is counted.
        nb.notifyId = R.string.notify_b_1;
        nb.typeId = NotifyBean.NotifyType.NOTIFY_TYPE_ONE_SPEED;
        nb.content = ctx.getString(R.string.notify_b_1_content);
        NotifyBar nBar = new NotifyBar();
        nBar.notify(ctx, nb);
    }

    /**
     * 是否需要提示一键清理
     * 
     * @param ctx
     * @return
     */
    public boolean isNotifyClearup(Context ctx) {
        // 超过使用阈值
        float defPrecent = NotifyUtil.getIntByKey(25, 80) ;
        // 超过提示时间间隔
        long defaultTime = NotifyUtil.getDefaultDay(26, 3);
        long notifyTime = PreferenceUtil.getLong(ctx, "KEY_NOTIFY_ONE_CLEARUP_TIME", 0);
        
        // Occupied storage percent. It is 0 when no external storage exists, so the default
        // threshold of 80 then suppresses the cleanup notification.
        int occupy = reachOccupySpace();
        if(occupy > defPrecent  && (notifyTime == 0 || NotifyUtil.isCompareTimeOut(ctx, notifyTime, defaultTime))){
            return true;
        }else{
            return false;
        }
    }
    
    
    public void notifyClearup(Context ctx){
        int occupy = reachOccupySpace();
        
        NotifyUtil.setNotifyTime(ctx, "KEY_NOTIFY_ONE_CLEARUP_TIME");
        NotifyBean nb = new NotifyBean();
        nb.tickerText = ctx.getString(R.string.notify_b_2_tickertext);
        // The title repeats the ticker text.
        nb.title = nb.tickerText;
        nb.notifyId = R.string.notify_b_2;
        nb.typeId = NotifyBean.NotifyType.NOTIFY_TYPE_ONE_CLEANUP;
        // Content shows the free share, 100 minus occupied, e.g. occupied 85 gives "15%".
        nb.content = ctx.getString(R.string.notify_b_2_content, (100 - occupy) + "%");
        NotifyBar nBar = new NotifyBar();
        nBar.notify(ctx, nb);
    }

    private int reachOccupySpace() {
        if(!StorageUtil.isSdExsit()){
            return 0;
        }else{
            StorageUtil.FileSpaceInfo memoryInfo = StorageUtil.getExternalStorageInfo();
            long free = memoryInfo.getFree();
            long total = memoryInfo.getTotal();
            
            // Integer division truncates the free share: free 15 of total 80 gives 1500/80 = 18,
            // so 82 is returned as occupied.
            int occupy = (int)((100 * free) / total);
            return 100 - occupy;
        }
    }

}
