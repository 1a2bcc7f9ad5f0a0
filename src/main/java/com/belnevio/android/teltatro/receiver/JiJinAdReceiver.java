/*
 * Hands the URL in the "action_extra" extra to CommonSkipPageBO.startSkipByAct, but only when the
 * broadcast carries one of two fixed actions.
 */
package com.belnevio.android.teltatro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnevio.android.teltatro.common.CommonSkipPageBO;

/**
 * 负责接收应用程序发送过来的、需要跳转页面的广播
 * 
 * 
 */
public class JiJinAdReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try{
            String action = intent.getAction();
            final String url = intent.getStringExtra("action_extra");
            if("com.nd.commplatform.lotterydraw.ad".equals(action) || "com.nd.commplatform.appexpandrequest.req".equals(action)){
                // A missing extra or any other action does nothing, and any exception from the
                // page jump is printed instead of escaping the receiver.
                if(url!=null){
                    CommonSkipPageBO skip = new CommonSkipPageBO(context);
                    skip.startSkipByAct(url,0);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
