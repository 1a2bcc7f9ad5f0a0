/*
 * Handles two broadcasts. The first carries the push JSON that MessageTimerTask sends under the
 * notify.service action, and its payload string is passed to MessageBusiness. The second,
 * notify.service.au, opens the given URL through CommonSkipPageBO and, for a positive message ID,
 * asks MessageBusiness to update the count.
 */
package com.belnevio.android.teltatro.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.common.CommonSkipPageBO;
import com.belnevio.android.teltatro.util.log.LogUtil;

/**
 * 熊猫推送广播接收者
 *
 */
public class MessageReceiver extends BroadcastReceiver {

    public MessageReceiver() {
        LogUtil.d("NotifyReceiver", "NotifyReceiver()");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.d("NotifyReceiver", "action=" + action);
        if (action.equals("com.belnevio.android.teltatro.notify.service")) {
            // 监听service_notify广播事件中，返回的json值
            String data = intent.getExtras().getString("data");
            LogUtil.d("NotifyReceiver", "onReceive()::data = " + data);
            
            MessageBusiness.getInstance().nofity(context, data);
        } else if ("com.belnevio.android.teltatro.notify.service.au".equals(action)) {
            String url = "";
            // Defaults to 0 when no ID extra is present, which skips updateNum below.
            int mId= intent.getExtras().getInt("ID", 0);
            CommonSkipPageBO skipBO = new CommonSkipPageBO(Teltatro.mCtx);
            url = intent.getExtras().getString("URL");
            skipBO.startSkipByAct(url, -1);
            if(mId>0)
                MessageBusiness.getInstance().updateNum(context, mId);
        }
    }

}
