/*
 * Drives the two prompts of the main view. Each method fills DialogControlBusiness.Params with the
 * context, a dialog type and the caller's Handler, then calls showDialog. Exceptions are caught
 * and printed, so neither prompt can throw into the caller.
 */
package com.belnevio.android.teltatro.business.implement;

import android.content.Context;
import android.os.Handler;

import com.belnevio.android.teltatro.bean.Response;
import com.belnevio.android.teltatro.business.DialogControlBusiness;
import com.belnevio.android.teltatro.business.Feedback;
import com.belnevio.android.teltatro.business.PushMessage;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;

public class SnsMainViewBusiness {
    
    public void requestPushMessages(Context context, Handler handler){
        try{
            PushMessage.request(context);
            DialogControlBusiness.Params params = new DialogControlBusiness.Params();
            params.ctx = context;
            params.type = 2;
            params.obj = handler;
            // The dialog is requested right after PushMessage.request, with no check on what the
            // request returned.
            DialogControlBusiness.showDialog(params);
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public void requestFeedbackReply(Context context, Handler handler){
        // The default of true means a missing preference counts as read. The reply check runs only
        // once the flag has been stored as false.
        boolean isRead = PreferenceUtil.getBoolean(context, "FEEDBACK_ALL_REPLY", true);
        if(!isRead){
            try{
                Response res = Feedback.getResponse(context);
                // The dialog is shown only when the response is both successful and has a new
                // reply.
                if(res.isSucess() && res.isHasNew()){
                    DialogControlBusiness.Params params = new DialogControlBusiness.Params();
                    params.type = 4;
                    params.ctx = context;
                    params.obj = handler;
                    DialogControlBusiness.showDialog(params);
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

}
