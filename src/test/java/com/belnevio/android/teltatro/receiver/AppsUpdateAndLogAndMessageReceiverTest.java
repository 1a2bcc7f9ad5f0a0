package com.belnevio.android.teltatro.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * S19: BOOT_COMPLETED reaches the receiver the manifest declares; NotifyScheme runs its first check
 * (the self-update the store offers becomes a notification) and the update and message service
 * starts; an unlock within the scheme's 30-minute spacing prompts nothing more.
 */
@RunWith(AppTestRunner.class)
public class AppsUpdateAndLogAndMessageReceiverTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void bootRunsTheSchedulerOnceWithinItsSpacing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screen.until("boot raised no self-update notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        assertEquals(UpdateAndMessageService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        nm.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
