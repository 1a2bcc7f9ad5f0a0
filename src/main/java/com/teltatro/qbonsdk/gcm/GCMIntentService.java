/*
 * Handles incoming push messages and turns data messages into a status-bar notification.
 * onHandleIntent runs on the IntentService worker thread. Send-error and deleted types are only
 * logged, while a message type reads the alert text and the optional routing fields and passes
 * them to sendNotification. The notification opens DialogActivity with those fields as extras. The
 * wake lock is released at the end of every handled intent, whatever its type.
 */
package com.teltatro.qbonsdk.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.teltatro.qbonsdk.DialogActivity;
import com.teltatro.qbonsdk.R;

public class GCMIntentService extends IntentService {

    /**
     * Extra keys read from the push payload; sendNotification reuses the same key names in the
     * bundle it sends to DialogActivity.
     */
    public static final String PNS_MESSAGE_KEY_ALERT = "alert";
    public static final String PNS_MESSAGE_KEY_APPLICATION_ID = "applicationId";
    public static final String PNS_MESSAGE_KEY_NAV_TITLE = "title";
    public static final String PNS_MESSAGE_KEY_BRAND_ID = "brand";
    public static final String PNS_MESSAGE_KEY_EXPIRE_TIME = "expireTime";
    private static final String TAG = "GcmIntentService";
    /**
     * One fixed id, so each new push notification replaces the previous one instead of stacking.
     */
    public static final int GCM_NOTIFICATION_ID = 1;

    public GCMIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            // Only handle the known message types; anything else is ignored.

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.v(TAG, "MESSAGE_TYPE_SEND_ERROR");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.v(TAG, "MESSAGE_TYPE_DELETED");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.v(TAG, "MESSAGE_TYPE_MESSAGE");
                String msg = (String) extras.get(PNS_MESSAGE_KEY_ALERT);
                String title = null;
                String brandId = null;
                String expireTime = null;
                String applicationId = null;
                // The routing fields are read only when title, brand and expireTime are all
                // present. applicationId is not part of this check and may still be null; in that
                // case sendNotification leaves the routing out.
                if (intent.hasExtra(PNS_MESSAGE_KEY_NAV_TITLE)
                        && intent.hasExtra(PNS_MESSAGE_KEY_BRAND_ID)
                        && intent.hasExtra(PNS_MESSAGE_KEY_EXPIRE_TIME)) {
                    title = intent.getStringExtra(PNS_MESSAGE_KEY_NAV_TITLE);
                    brandId = intent.getStringExtra(PNS_MESSAGE_KEY_BRAND_ID);
                    expireTime = intent.getStringExtra(PNS_MESSAGE_KEY_EXPIRE_TIME);
                    applicationId = intent.getStringExtra(PNS_MESSAGE_KEY_APPLICATION_ID);
                }

                sendNotification(getApplicationContext(), msg, title, brandId, expireTime, applicationId);
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMReceiver.completeWakefulIntent(intent);
    }

    /**
     * Put the message into a notification and post it.
     */
    public static void sendNotification(Context context, String msg, String navTitle, String brandId, String expireTime,
                                        String applicationId) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent always carries the alert text. CHANGE_FRAGMENT and the four routing fields
        // are added only when all four are non-empty, so a plain alert opens DialogActivity
        // without them.
        Intent intent = new Intent(context, DialogActivity.class);
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(brandId) && !TextUtils.isEmpty(navTitle) && !TextUtils.isEmpty(expireTime)
                && !TextUtils.isEmpty(applicationId)) {
            bundle.putString("CHANGE_FRAGMENT", "FRAGMENT_TRADE_MARK_OFFER_LIST");
            bundle.putString("brand", brandId);
            bundle.putString("title", navTitle);
            bundle.putString("expireTime", expireTime);
            bundle.putString("applicationId", applicationId);
        }
        bundle.putString("alert", msg);
        intent.putExtras(bundle);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so tapping the notification delivers the latest push's data.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.qbon_solomo_app_icon)
                .setContentTitle(context.getString(R.string.qbon_app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        // The light blinks green, 300 ms on and 1000 ms off, and auto-cancel removes the
        // notification once it is tapped. The vibration pattern waits 0 ms, vibrates 100 ms,
        // pauses 200 ms and then vibrates 300 ms.
        mBuilder.setLights(Color.GREEN, 300, 1000);
        mBuilder.setAutoCancel(true);
        mBuilder.setVibrate(new long[]{0, 100, 200, 300});
        mNotificationManager.notify(GCM_NOTIFICATION_ID, mBuilder.build());
    }
}
