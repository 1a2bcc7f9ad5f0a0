/*
 * Posts or cancels one status-bar notification about the apps in CheckResultProvider's manage
 * list. getCopycatAppList reloads that list into static fields and returns up to three names.
 * notifyCopycatApp reads the same static fields, so getCopycatAppList must run first, as
 * notifyCopycatTip does. Tapping the notification opens CheckedListActivity with fromNotification
 * set to 1.
 */
package com.belnevio.android.teltatro.more;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belnevio.android.teltatro.bean.CheckResultBean;
import com.belnevio.android.teltatro.provider.CheckResultProvider;

import java.util.List;

public class CheckedCopycatNotify {
    /**
     * Static state filled by getCopycatAppList and read afterwards by notifyCopycatApp.
     */
    private static List<CheckResultBean> CopycatAppList = null;
    private static int CopycatAppNum = 0;

    /*
     * 返回前三个仿冒应用的名称，以“，”连接
     */
    public static String getCopycatAppList(Context ctx) {
        CopycatAppList = CheckResultProvider.getManageList(ctx);
        if (CopycatAppList != null) {
            CopycatAppNum = CopycatAppList.size();
        } else {
            CopycatAppNum = 0;
        }
        if (CopycatAppNum > 0) {
            // Example: entries A, null, C, D give size 3. The loop yields "A，C", because the null
            // entry uses up a slot without adding a name. Since the count of 4 is greater than 3,
            // the extra suffix string is appended.
            final int size = Math.min(CopycatAppNum, 3);
            int i = 0;
            String names = "";
            for (CheckResultBean appbean : CopycatAppList) {
                if (i >= size) {
                    break;
                }
                if (appbean != null && !TextUtils.isEmpty(appbean.appName)) {
                    names = names + (TextUtils.isEmpty(names) ? "" : "，") + appbean.appName;
                }
                i++;
            }
            if (CopycatAppNum > 3) {
                String andSoOnStr = ctx.getString(2131297209);
                names = names + andSoOnStr;
            }
            return names;
        }

        return "";
    }

    public static void notifyCopycatApp(Context ctx, int size, String apptips) {
        final NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any earlier notification with the same id is cancelled before the new one is built.
        mNM.cancel(2131297211);
        String tip, tipContent;
        try {

            // With exactly one app, the title uses that app's name from the static list; otherwise
            // it uses the count and the joined names. A null first entry throws, the exception is
            // caught, and nothing is posted.
            if (CopycatAppNum == 1) {
                tip = ctx.getString(2131298040, CopycatAppList.get(0).appName);
                tipContent = ctx.getString(2131298041);
            } else {
                tip = ctx.getString(2131298038, size);
                tipContent = ctx.getString(2131298039, apptips, size);
            }

            final Notification notification = new Notification(2130838049,
                    tip, System.currentTimeMillis());
            notification.flags = Notification.FLAG_AUTO_CANCEL|Notification.FLAG_SHOW_LIGHTS;
            notification.ledOffMS = 0;
            notification.ledOnMS = 0;
            // Shows the app count as the notification number.
            notification.number = size;

            final Intent intent = new Intent(ctx, CheckedListActivity.class);
            intent.putExtra("fromNotification", 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated posts reuse one
            // PendingIntent, with its extras replaced.
            final PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(ctx, tip, tipContent, contentIntent);
            mNM.notify(2131297211, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void notifyCopycatTip(Context ctx){
        String CopycatApp = getCopycatAppList(ctx);
        // When no apps are found, any existing notification with this id is removed instead.
        if(CopycatAppNum > 0){
            CheckedCopycatNotify.notifyCopycatApp(ctx, CopycatAppNum, CopycatApp);
        }else{
            final NotificationManager nm = (NotificationManager)ctx.getSystemService( Context.NOTIFICATION_SERVICE );
            nm.cancel( 2131297211 );
        }
    }
}
