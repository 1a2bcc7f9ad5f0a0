/*
 * Singleton that polls the push URL. startTimer resets the run counter, posts an unread refresh if
 * a user is logged in, then on a background thread reads the saved lastTime and interval, does one
 * immediate fetch, and posts what=1 so the handler schedules repeated fetches. Each fetch that
 * returns Code 0 saves the server's new duration and lastTime in preferences and broadcasts the
 * whole JSON to MessageReceiver. Polling ends after more than 30 timer runs or on stopTimer.
 */
package com.belnevio.android.teltatro.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 熊猫启动定时访问推送接口，线程
 *
 */
public class MessageTimerTask {

    private static MessageTimerTask instance = null;

    private Timer mTimer = null;

    private TimerTask mTimerTask = null;

    /**
     * The most recently built request URL, overwritten on every fetch.
     */
    public String mUrl = "";
    
    /**
     * Poll interval in seconds. It is multiplied by SystemConst.SECOND when scheduling, and stays
     * 180 until preferences or the server replace it.
     */
    public long duration = 180L;
    
    /**
     * Delay before the first scheduled run. startTimer sets it to one full interval because it has
     * just fetched.
     */
    public long delayTime = 1000L;
    
    public String lasttime = "";
    
    /**
     * Static, so the count is shared across the app. Only startTimer resets it.
     */
    private static int requestTime=0;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that first calls getInstance. The unread refresh and timer setup run on that thread, not on
     * the loader thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {//已登录时立即刷新未读数量
                LogUtil.d("NotifyTimerTask", "notifyNewNum..");
                MessageNotify mn = new MessageNotify();
                mn.notifyNewNum(Teltatro.mCtx);
            }else if(msg.what==1){
                // Cancels the previous task before making a new one so repeated starts do not
                // stack schedules. The Timer itself is reused.
                if(mTimer!=null&&mTimerTask!=null){
                    mTimerTask.cancel();
                    mTimerTask = null;
                }
                LogUtil.d("NotifyTimerTask", "NotifyTimerTask....startTimer");
                if(mTimer==null)
                    mTimer = new Timer();
                mTimerTask = new TimerTask() {

                    @Override
                    public void run() {
                        try {
                            // Example: after a reset to 0, runs raise the counter to 1, 2, up to
                            // 31, fetching each time. The 32nd run sees 31 > 30 and stops. That is
                            // 31 timer fetches plus the immediate one in startTimer.
                            if(requestTime>30){ //最多发送30次请求，否则关闭。防止一直循环
                                stopTimer(Teltatro.mCtx);
                            }else{
                                ++requestTime;
                                // Read fresh on each run so it picks up the lastTime saved by the
                                // previous fetch.
                                String lasttime = PreferenceUtil.getString(Teltatro.mCtx,
                                        "private_message_last_time_key", "");
                                // 拼接请求url
                                mUrl = UrlManager.getNotifyUrl(lasttime, 0);
                                loadMessageData(Teltatro.mCtx,mUrl);
                            }
                        } catch (Exception e) {
                            LogUtil.d("NotifyTimerTask", "Exception...=" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                };
                // The period is fixed when the task is scheduled. A new duration from the server
                // only takes effect the next time startTimer runs.
                if(mTimer!=null&&mTimerTask!=null)
                    mTimer.schedule(mTimerTask, delayTime, duration* SystemConst.SECOND);
            }
        }
    };

    private MessageTimerTask() {
        LogUtil.d("NotifyTimerTask", "NotifyTimerTask....");
    }

    public static MessageTimerTask getInstance() {
        if (instance == null) {
            instance = new MessageTimerTask();
        }
        return instance;
    }

    /**
     * 开启定时器
     */
    public void startTimer(final Context ctx) {
        // Resetting here gives each restart its full run budget.
        requestTime = 0 ;
        if (SessionBusiness.getInstance().isLogined()) {
            mHandler.sendEmptyMessage(0);
        }
        try{
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // read lasttime from preferrence
                    // 获取上次通知时间,作为参数传给服务器
                    String lasttime = PreferenceUtil.getString(ctx,
                            "private_message_last_time_key", "");
                    
                    // Uses the interval saved by the last successful fetch, falling back to the
                    // current field value.
                    duration = PreferenceUtil.getLong(ctx,
                            "inner_private_message_duration_key", duration); // 上次的时间间隔
                    
                    mUrl = UrlManager.getNotifyUrl(lasttime, 0);
                    loadMessageData(ctx,mUrl);
                    // Computed after the fetch so a duration just returned by the server sets the
                    // first delay.
                    delayTime = duration * SystemConst.SECOND;
                    mHandler.sendEmptyMessage(1);
                }
            },"load duration for message").start();
        }catch(Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * 停止定时器
     */
    public void stopTimer(Context ctx) {
        LogUtil.d("NotifyTimerTask", "NotifyTimerTask....stopTimer");
        // Cancelling discards the Timer's thread and tasks. Nulling the fields lets the next
        // what=1 build a new Timer.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * 发送广播信息给应用所有的广播接收者
     * 
     * @param ctx 应用上下文
     * @param obj 消息content
     */
    public void sendBroadCastMsg(Context ctx, JSONObject obj) {
        if (obj != null) {
            Intent intent = new Intent(
                    "com.belnevio.android.teltatro.notify.service");
            // setPackage limits delivery to this app's own receivers.
            intent.setPackage(ctx.getPackageName());
            intent.putExtra("data", obj.toString());
            ctx.sendBroadcast(intent);
        }

    }

    /**
     * 处理接口返回的内容
     * 
     * @param ctx context上下文
     * @param url 接口URL
     */
    private void loadMessageData(Context ctx, String url) {
        // The network call runs on the caller's thread, either the timer thread or the loader
        // thread. A null response or a non-zero Code saves nothing and sends no broadcast.
        JSONObject obj = JSONUtil.loadJSON(url);
        if (obj != null) {
            try {
                int code = obj.getInt("Code");
                if (code==0) {
                    JSONObject result = obj.getJSONObject("Result");
                    // If lastTime is missing after this line succeeds, the JSONException leaves
                    // the new duration in the field but unsaved, and nothing is broadcast.
                    duration = StringUtil.stringToLong(result
                            .getString("duration"));
                    lasttime = result.getString("lastTime");
                    PreferenceUtil.putString(ctx,"private_message_last_time_key", lasttime); // 上次刷新的时间
                    PreferenceUtil.putLong(ctx, "inner_private_message_duration_key",duration); // 上次的时间间隔
                    sendBroadCastMsg(ctx, obj);
                } 
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
