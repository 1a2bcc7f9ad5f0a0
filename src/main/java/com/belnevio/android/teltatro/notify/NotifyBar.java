/*
 * Concrete builder for NotifyBean. It maps typeId to the shared one-button layout and to the
 * activity a tap opens. After the base class posts, notify runs NotificationCheckBusiness.check
 * and records the id in NotifyScheme's daily count.
 */
package com.belnevio.android.teltatro.notify;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.belnevio.android.teltatro.business.NotificationCheckBusiness;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.manage.cacheclean.scan.CleanScanActivity;

public class NotifyBar extends AbractNotifyManage<NotifyBean> {

    @Override
    public void notify(Context ctx, NotifyBean nBean) {
        super.notify(ctx, nBean);
        
        // These steps run after the base call whether or not it posted anything, so a bean with
        // isShowNotifyBar false is still recorded by NotifyScheme.
        NotificationCheckBusiness.check(ctx);
        NotifyScheme ns = new NotifyScheme();
        ns.setNotifyCount(ctx, nBean.notifyId);

    }

    @Override
    public RemoteViews createRemoteViews(Context ctx, NotifyBean notify) {
        // Both known types share the common layout; a null return leaves the notification without
        // a custom content view.
        switch (notify.typeId) {
            case NOTIFY_TYPE_ONE_SPEED:
            case NOTIFY_TYPE_ONE_CLEANUP:
                return createCommonRemoteViews(ctx, notify);
        }

        return null;
    }

    @Override
    public Intent createIntent(Context ctx, NotifyBean notify) {
        Intent intent = null;
        
        // Speedup opens MainActivity with notify_speed set, and cleanup opens CleanScanActivity
        // with type 101. Any other type returns null, which getPendingIntent turns into an empty
        // Intent.
        switch (notify.typeId) {
            case NOTIFY_TYPE_ONE_SPEED:
                intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("notify_speed", true);
                break;
            case NOTIFY_TYPE_ONE_CLEANUP:
                intent = new Intent(ctx, CleanScanActivity.class);
                intent.putExtra("type", 101);
                break;

        }
        return intent;
    }

}
