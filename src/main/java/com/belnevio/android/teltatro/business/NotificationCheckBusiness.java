/*
 * Runs on rooted phones only, and reports to analytics whether this app's notifications look
 * disabled or blocked. A first background task reads the system notification policy file, through
 * a root chmod if the file is unreadable, and sets a shared state. The state is 1 if any line
 * names the package, 2 if the file is missing or unreadable, and 0 otherwise. When that task
 * finishes, unless the state is 1, a second task waits 750 ms, runs dumpsys notification as root
 * and combines its result with the state to pick one of four events. The second task depends on
 * the state written by the first.
 */
package com.belnevio.android.teltatro.business;

import android.content.Context;
import android.os.AsyncTask;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.pandaspace.util.jni.RootUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NotificationCheckBusiness {
    
    private static final String TAG = "NotificationCheck";
    
    private static final String SYSTEM_FILE_PATH = "/data/system/notification_policy.xml";

    /**
     * Each task is kept after it is created, and nothing here cancels it, so each check runs at
     * most once per process.
     */
    private static AsyncTask<String, Integer, String> mCheckSystemFileTask;
    private static AsyncTask<String, Integer, String> mCheckNotificationTask;

    // 0：通知已启用，1：通知被禁用，2：状态未知
    private static int mNotificationSettingState = 0;

    public static void check(Context ctx){
        if (!RootUtil.isPhoneRoot()) {
            LogUtil.i(TAG, "这台手机没有Root，不做判断");
            return ;
        }
        doCheckSystemFileTask(ctx);
    }
    
    private static void doCheckNotificationTask(final Context ctx) {
        if(mCheckNotificationTask == null || mCheckNotificationTask.isCancelled()){
            mCheckNotificationTask = new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... params) {
                    try {
                        Thread.sleep(750);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    checkNotification(ctx);
                    return null;
                }
            };
            mCheckNotificationTask.execute();
        }
    }
    
    private static void doCheckSystemFileTask(final Context ctx) {
        if(mCheckSystemFileTask == null || mCheckSystemFileTask.isCancelled()){
            mCheckSystemFileTask = new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... params) {
                    checkSystemFile(ctx);
                    return null;
                }
                
                @Override
                protected void onPostExecute(String result) {
                    // The dumpsys check is skipped once the policy file already shows the package
                    // as disabled, because event 183003 has already been sent.
                    if(1 != mNotificationSettingState){
                        doCheckNotificationTask(ctx);
                    }
                }
            };
            mCheckSystemFileTask.execute();
        }
    }
    
    private static void checkSystemFile(final Context ctx){
        File file = new File(SYSTEM_FILE_PATH);
        if(null == file || !file.exists()){
            mNotificationSettingState = 2;
            return ;
        }
        if(!file.canRead()){
            // Only a non-null result from the root command counts as success. A caught
            // RootException leaves ret null, which gives state 2.
            String cmd = "chmod 604 " + file.getAbsolutePath();
            String[] ret = null;
            try {
                ret = RootUtil.RootCommand(ctx, cmd);
            } catch (RootUtil.RootException e) {
                e.printStackTrace();
            }
            if(null == ret){
                mNotificationSettingState = 2;
                return ;
            }
        }
        // Any line containing the package name as a substring counts as disabled. A read error
        // gives state 2 (unknown).
        mNotificationSettingState = 0;
        // isContainsPkg can set the state to 2 itself when reading fails, which the branch at 285
        // checks for.
        boolean bContainsPkg = isContainsPkg(file, ctx.getPackageName());
        if(bContainsPkg){//禁用包名对应的通知
            mNotificationSettingState = 1;
            NdWrapAnalytics.onEvent(ctx, 183003);
            LogUtil.i(TAG, "系统通知被禁用");
        }else if(2 != mNotificationSettingState){//没有禁用这个包名的通知
            mNotificationSettingState = 0;
        }
    }
    
    private static void checkNotification(final Context ctx){
        String cmd = "dumpsys notification";
        String[] ret = null;
        try {
            ret = RootUtil.RootCommand(ctx, cmd);
        } catch (RootUtil.RootException e) {
            e.printStackTrace();
        }
        // Only the first element of the command output is parsed. A failed root command sends no
        // event.
        if(null == ret || ret[0] == null){
            return ;
        }
        boolean bNotificationShowed = isNotificationShowed(ctx, ret[0]);
        if(bNotificationShowed){//当前的通知弹框能正常显示
            // States 1 and 2 both fall to the else branches, but state 1 never reaches this
            // method, so those branches in effect cover state 2.
            if(0 == mNotificationSettingState){//通知权限是打开的，那么只是单纯的能显示通知
                LogUtil.i(TAG, "系统通知启用，可以显示通知");
                NdWrapAnalytics.onEvent(ctx, 183001);
            }else{
                //状态未知，但现在能显示通知
                LogUtil.i(TAG, "系统通知状态未知，可以显示通知");
                NdWrapAnalytics.onEvent(ctx, 183004);
            }
        }else{//当前的通知弹框被限制
            if(0 == mNotificationSettingState){//通知权限是打开的，那么只是单纯的不能显示通知（被限制）
                LogUtil.i(TAG, "系统通知启用，通知被屏蔽");
                NdWrapAnalytics.onEvent(ctx, 183002);
            }else{
                //状态未知，且通知不能显示
                LogUtil.i(TAG, "系统通知状态未知，通知被屏蔽");
                NdWrapAnalytics.onEvent(ctx, 183005);
            }
        }

    }
    
    /**
     * 根据dumpsys notification的输出判断本应用的通知能否显示
     * @param ctx
     * @param content
     * @return
     */
    private static boolean isNotificationShowed(Context ctx, String content){
        String remaining = content;
        boolean bEnableNotification = false;
        // The scan jumps to each occurrence of the package name and then to the next contentIntent
        // after it. For example, with "com.app … contentIntent=null … com.app …
        // contentIntent=PendingIntent{…}", the first match is null, the loop moves on, and the
        // second match returns true. A package occurrence with no contentIntent after it ends the
        // scan with false.
        while(remaining.contains(ctx.getPackageName())){
            //获取当前的相关信息，从而判断这个通知能不能显示
            remaining = remaining.substring(remaining.indexOf(ctx.getPackageName()));
            int intentIndex = remaining.indexOf("contentIntent");
            if(intentIndex < 0){
                break;
            }
            remaining = remaining.substring(intentIndex);
            if(!remaining.startsWith("contentIntent=null")){
                //只要有一条通知可以显示就会出来
                bEnableNotification = true;
                break;
            }
        }
        return bEnableNotification;
    }
    
    
    /**
     * 判断文件中是否包含指定包名
     * @param file
     * @param packname
     * @return
     */
    private static boolean isContainsPkg(File file, String packname) {
        // Lines are matched by plain substring, so a longer package name that contains this one
        // also counts as a match.
        boolean isContainsPkg = false;
        InputStream ins = null; 
        try { 
            ins = new FileInputStream(file); 
            BufferedReader reader = new BufferedReader(new InputStreamReader(ins)); 
            String line = ""; 
            while((line = reader.readLine()) != null){ 
                if(line.contains(packname)){ 
                    isContainsPkg = true;
                    break;
                } 
            }
        } catch (Exception e) { 
            e.printStackTrace();
            // Any read error marks the state unknown, and the method returns false unless a match
            // was already found.
            mNotificationSettingState = 2;
        } finally {
            if(ins != null){
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } 
            }
        } 
        return isContainsPkg;
    }

}
