package com.belnevio.android.teltatro.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.main.MainActivity;
import com.teltatro.qbonsdk.gcm.GCMIntentService;
import com.teltatro.qbonsdk.gcm.GCMRegistration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.push.PushServer;

/**
 * S39: the app's start registers with GCM and hands the registration id to the PNS host
 * (PnsUtil.register); a GCM message delivered to the app's receiver becomes a notification.
 */
@RunWith(AppTestRunner.class)
public class PnsRegisterTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void startRegistersWithThePnsHostAndAGcmMessageIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        Screen.until("the PNS host got no registration", () -> !PushServer.registrations.isEmpty());
        String id = GCMRegistration.getRegistrationID(app);
        assertTrue(id, id.startsWith("APA91b"));
        assertTrue(PushServer.registrations.get(id).contains("\"deviceType\":2"));

        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("alert", "A new coupon is waiting"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !GCMIntentService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Screen.until("no GCM notification", () -> shadowOf(nm).getNotification(GCMIntentService.GCM_NOTIFICATION_ID) != null);
        assertEquals("A new coupon is waiting", String.valueOf(shadowOf(nm)
                .getNotification(GCMIntentService.GCM_NOTIFICATION_ID).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
