/*
 * Builds and posts a status-bar notification from a Notify bean, and subclasses supply the custom
 * layout and the tap target. notify cancels any notification already posted under the bean's id
 * and chooses the ticker text. It then calls getRemoteView and getPendingIntent, which hand off to
 * the abstract createRemoteViews and createIntent. createCommonRemoteViews is a helper a subclass
 * can return from createRemoteViews: it fills a one-button layout with the bean's title and
 * content rendered as HTML.
 */
package com.belnevio.android.teltatro.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.widget.RemoteViews;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.util.content.StringUtil;

public abstract class AbractNotifyManage<T extends Notify> {

    public void notify(Context ctx, T nBean) {
        // A null bean, or one with isShowNotifyBar false, returns before anything is cancelled or
        // posted.
        if (nBean == null || !nBean.isShowNotifyBar) {
            return;
        }

        NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any notification already shown under the same id before the new one is built and
        // posted.
        mNM.cancel(nBean.notifyId);
        
        String tickerText = "";
        // The ticker falls back to the title when tickerText is null or empty, e.g. tickerText ""
        // and title "Memory 82%" give the ticker "Memory 82%"; nullToString keeps a null title
        // from reaching the Notification.
        if (StringUtil.isNullOrEmpty(nBean.tickerText)) {
            tickerText = StringUtil.nullToString(nBean.title);
        } else {
            tickerText = StringUtil.nullToString(nBean.tickerText);
        }
        
        Notification notification = new Notification(nBean.iconId, tickerText, System.currentTimeMillis());
        notification.tickerText = tickerText;
        // Auto-cancel removes the notification once it is tapped; the lights flag is set, but the
        // on and off durations below are zero.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;

        notification.ledOffMS = 0;
        notification.ledOnMS = 0;

        notification.contentView = getRemoteView(ctx, nBean);
        notification.contentIntent = getPendingIntent(ctx, nBean);
        // Posting errors are caught and printed, so a failure here does not reach the caller.
        try {
            mNM.notify(nBean.notifyId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RemoteViews getRemoteView(Context ctx, T notify) {
        return createRemoteViews(ctx, notify);
    }

    public abstract RemoteViews createRemoteViews(Context ctx, T notify);

    /**
     * A null from createIntent becomes an empty Intent so that every tap intent still carries
     * isFromNotify=true.
     */
    public PendingIntent getPendingIntent(Context ctx, T notify) {
        Intent intent = createIntent(ctx, notify);
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("isFromNotify", true);
        PendingIntent contentIntent = null;
        // type 1 delivers the intent as a broadcast, anything else starts an activity
        if (notify.pendingIntentType == 1) {
            // Request code 0 with FLAG_UPDATE_CURRENT means a later call with a matching intent
            // reuses the same PendingIntent and replaces its extras.
            contentIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }else {
            contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return contentIntent;
    }

    public abstract Intent createIntent(Context ctx, T notify);

    public RemoteViews createCommonRemoteViews(Context ctx, T nBean) {
        RemoteViews contentView = null;
        // API 14 and above use the big layout and older versions the plain one, so both layouts
        // must define the icon, title and content ids used below.
        if(Build.VERSION.SDK_INT >= 14){ // 4.0
            contentView = new RemoteViews(ctx.getPackageName(), R.layout.notify_one_button_big);
        }else{
            contentView = new RemoteViews(ctx.getPackageName(), R.layout.notify_one_button);
        }
        // Without a bitmap, the layout keeps its own icon.
        if (nBean.iconBitmap != null) {
            contentView.setImageViewBitmap(R.id.notify_icon, nBean.iconBitmap);
        }
        // Markup in title and content is rendered through Html.fromHtml, and a null value shows as
        // empty text.
        contentView.setTextViewText(R.id.notify_one_button_title, Html.fromHtml(StringUtil.nullToString(nBean.title)));
        contentView.setTextViewText(R.id.notify_one_button_content, Html.fromHtml(StringUtil.nullToString(nBean.content)));
        return contentView;
    }

}
