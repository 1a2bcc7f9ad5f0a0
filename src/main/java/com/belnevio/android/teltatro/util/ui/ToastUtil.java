/*
 * Shows toasts in two ways. The two-argument showToast overloads build a new short toast on each
 * call, center its message text, and keep it in a static field that cancelToast uses, so only the
 * most recent of these can be cancelled. The three-argument overloads and showLongToast instead
 * reuse one static Toast, changing its text and duration, so a new message replaces the one on
 * screen rather than queueing behind it.
 */
package com.belnevio.android.teltatro.util.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
    static Toast mToast = null;
    private static class BackGroundToast{
        /**
         * Shared by all instances: each constructor overwrites it, which is what lets the static
         * cancel reach the last toast made.
         */
        private static Toast toast;
        public static BackGroundToast getInstance(Context context,int tipResID)
        {
            return new BackGroundToast(context, tipResID);
        }
        public static BackGroundToast getInstance(Context context,String tip)
        {
            return new BackGroundToast(context, tip);
        }
        private BackGroundToast(Context context,String tip)
        {
            toast = Toast.makeText(context, tip, Toast.LENGTH_SHORT);
            // 取得toast的布局。该布局是一个LinearLayout
             TextView tipView = toast.getView() == null ? null : (TextView) ((LinearLayout) toast.getView()).findViewById(android.R.id.message);
             // If the toast has no view, or the message view is not found, the text keeps its
             // default gravity.
             if(tipView != null) {
             tipView.setGravity(Gravity.CENTER);
                        
             }
        }
        
        private BackGroundToast(Context context,int tipResID){
             toast = Toast.makeText(context, context.getResources().getString(tipResID), Toast.LENGTH_SHORT);
             // 取得toast的布局。该布局是一个LinearLayout
             TextView tipView = toast.getView() == null ? null : (TextView) ((LinearLayout) toast.getView()).findViewById(android.R.id.message);
             if(tipView != null) {
             tipView.setGravity(Gravity.CENTER);
                        
             }
        }
        public void show()
        {
            if(toast != null)
            toast.show();
        }
        public static void cancel()
        {   
            if(toast != null)
            toast.cancel();
        }
    }
    
    public static void showToast(Context ctx, int resId) {
        BackGroundToast.getInstance(ctx, resId).show();
    }
    public static void showToast(Context ctx, String msg) {
    	BackGroundToast.getInstance(ctx, msg).show();
    }
    
    public static void cancelToast()
    {
    	BackGroundToast.cancel();
    }
    
    public static void showLongToast(Context ctx, int resId) {
        showToast(ctx, resId, Toast.LENGTH_LONG);
    }
    
    /**
     * 显示提示信息
     * 
     * @param resId
     *            信息id
     * @param time
     *            显示时间
     */
    public static void showToast(Context ctx, int resId, int time) {
        // The first call creates the shared toast with the first caller's context; later calls
        // reuse it, even from another context.
        if (mToast == null) {
            mToast = Toast.makeText(ctx, ctx.getString(resId), time);
        } else {
            mToast.setText(ctx.getString(resId));
            mToast.setDuration(time);
        }
        mToast.show();
    }

    /**
     * 显示提示信息
     * 
     * @param text
     *            信息
     * @param time
     *            显示时间
     */
    public static void showToast(Context ctx, String text, int time) {
        if (mToast == null) {
            mToast = Toast.makeText(ctx, text, time);
        } else {
            mToast.setText(text);
            mToast.setDuration(time);
        }
        mToast.show();
    }
}
