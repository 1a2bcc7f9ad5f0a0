package com.nd.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.push.PushServer;

/**
 * P1, P2: the push test screen starts and binds PushService by its action; the service gets its
 * token (Act=1) and reports its state (Act=2) over the net engine's async POST, logs in over TCP,
 * and a message the server then delivers with a title becomes a notification; destroyed, the
 * service reports the channel gone.
 */
@RunWith(AppTestRunner.class)
public class PushServiceTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void boundServiceLinksAndShowsADeliveredMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android creates the service on the screen's bind and runs onStartCommand on its start
        Intent action = new Intent("com.nd.push.PUSH_SERVICE").setPackage(app.getPackageName());
        ServiceController<PushService> service = Robolectric.buildService(PushService.class, action).create();
        IBinder binder = service.get().onBind(action);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(action,
                new ComponentName(app, PushService.class), binder);
        Robolectric.buildActivity(TestActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        service.withIntent(started).startCommand(0, 1);
        final IPushService push = (IPushService) binder.queryLocalInterface("com.nd.push.IPushService");

        Screen.until("no device token over the TCP link", () -> push.getDeviceToken() != null);
        final int token = Integer.parseInt(push.getDeviceToken());
        assertEquals(Integer.valueOf(1), PushServer.states.get(token));

        PushServer.queue(token, "[{\"title\":\"Spring sale\",\"content\":\"Half price today\","
                + "\"target\":\"android.intent.action.VIEW\",\"target_data\":\"http://127.0.0.1/sale\"}]");
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Screen.until("no notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Spring sale", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Half price today", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));

        service.destroy();
        Screen.until("the channel is not reported gone", () -> Integer.valueOf(0).equals(PushServer.states.get(token)));
    }
}
