/*
 * Sends like or unlike requests for a resource and tracks the local like state of topics.
 * setLikeOrUnlike builds a signed URL with getUrl and fires a NetFetcherImp request. Its handler
 * stores the response Code and ErrorDesc in this instance and posts Code to the caller's Handler,
 * so getDesc is meaningful only once that message arrives. getStatus and putTagId store or read
 * topic entries through LikeBusiness. downloadTopicApps queues download tasks for the apps that
 * are not yet finished, along with their total size.
 */
package com.belnevio.android.teltatro.business;

import android.content.Context;
import android.os.Handler;

import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.LikeUnlikeBean;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.net.BaseJsonFetchHandler;
import com.belnevio.android.teltatro.net.NetFetcherImp;
import com.belnevio.android.teltatro.provider.LikeProvider;
import com.belnevio.android.teltatro.util.code.DesUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.pandaspace.download.flow.TaskHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TopicBusiness{

    /**
     * Sent as the act query parameter of every like request.
     */
    public static int LIKE_ACT = 272;
    
    /**
     * Values for the type argument of setLikeOrUnlike, sent unchanged as the type parameter.
     */
    public  static int TYPE_DEFAULT = -1;
    public static int TYPE_TOPIC = 20;
    public static int TYPE_APP = 1;
    
   
    /**
     * Holds the Code of the most recent response received by this instance. It is also the what of
     * the message sent to the caller.
     */
    private int mCode;
    private String mDesc;
    
    /**
     * Returns null until a response has been parsed.
     */
    public String getDesc(){
        return mDesc;
    }
    
    /**
     * The like value and resId go into the URL unchanged. The outcome arrives later on the given
     * Handler as a message whose what is the server's Code.
     */
    public void setLikeOrUnlike(int type,String resId,int like,Handler handler){
        String url = getUrl(like,type,resId);
        NetFetcherImp fetcher = new NetFetcherImp();
        fetcher.setHandler(setLikeHandler(handler));
        fetcher.setUrl(url);
        fetcher.request();
    }
    
    public String getUrl(int like,int type,String resId){
        StringBuffer buf = new StringBuffer();
        // The signed text is the IMEI, a comma and then the resource id. For example, IMEI 123 and
        // resId "45" give "123,45".
        buf.append(SystemVal.imei+",");
        buf.append(resId);
        UrlParse parse = new UrlParse();
        parse.iniUrl(SystemConst.BASE_URL);
        parse.appendRegion("softs.ashx"); 
        parse.putValue("act", LIKE_ACT);
        parse.putValue("like", like);
        parse.putValue("type", type);
        parse.putValue("resIds", resId);
        // sign is the hex output of DesUtil over that text. Because resId appears both here and in
        // resIds, the signature is tied to the requested resources.
        parse.putValue("sign", DesUtil.encodeHex(buf.toString(), "DES_KEY_PLACEHOLDER"));
        return parse.toString(); 
    }
    
    public int getStatus(Context context,int tagid){
        LikeProvider.LikeInfo info  = new LikeProvider.LikeInfo();
        info.id = tagid;
        info.type = LikeProvider.LikeInfo.TYPE_TOPIC;
        // The id is looked up as a topic entry, never as an app.
        return LikeBusiness.getStatus(context, info);
    }
    
    public void putTagId(Context context,LikeUnlikeBean like,int tagid){
        LikeProvider.LikeInfo info = new LikeProvider.LikeInfo();
        info.id = tagid;
        info.type = LikeProvider.LikeInfo.TYPE_TOPIC;
        // The same LikeInfo object is attached to the bean and also stored through LikeBusiness.
        like.setLikeInfo(info);
        LikeBusiness.insertOrUpdate(context,info);
    }
    
    private NetFetcherImp.IFetchHandler setLikeHandler(final Handler handler){
        return new BaseJsonFetchHandler() {
            @Override
            protected void onSuccess(Object data) {
                // The Handler passed to setLikeOrUnlike is used without a null check, so callers
                // must supply one.
                handler.sendEmptyMessage(mCode);
            }
            
            @Override
            protected void onReceivedData(String data) throws Exception {
                JSONObject object = new JSONObject(data);
                // If Code or ErrorDesc is missing, the call throws before sendSuccessMessage runs.
                mCode = object.getInt("Code");
                mDesc = object.getString("ErrorDesc");
                sendSuccessMessage(mCode);
            }
        };
    }
    
    public int downloadTopicApps(Context context, List<AppBean> app) {
        // Returns 1 when the list is null and 3 once tasks have been queued, even if none were
        // new.
        int ret = 1;
        if (app != null) {
            long totalSize = 0;
            List<AppBean> temp = new ArrayList<AppBean>();
            for (AppBean bean : app) {
                // Apps whose task already has a done file are neither counted nor queued.
                if (!TaskHelper.generateAppTask(bean).existDoneFile()) {
                    String sizeStr = bean.size;
                    // The last two characters are treated as the unit. For example, "2.5MB" gives
                    // 2.5*1024*1024 = 2621440 bytes and "300KB" gives 307200. A size with any
                    // other suffix adds nothing, but the app is still queued.
                    String length = sizeStr.substring(0, sizeStr.length() - 2);
                    if (sizeStr.toLowerCase().endsWith("mb")) {
                        totalSize = (long) (totalSize + Float.valueOf(length) * 1024 * 1024);
                    } else if(sizeStr.toLowerCase().endsWith("kb")){
                        totalSize = (long) (totalSize + Float.valueOf(length) * 1024);
                    }
                    temp.add(bean);
                }
            }
            // Called even when every app was already done, with an empty list and a total of 0.
            TaskHelper.addAppTasks(context,temp,totalSize,true,null);
            ret = 3;
        }
        return ret;
    }

}
