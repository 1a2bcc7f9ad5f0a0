package com.belnevio.android.teltatro.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.main.MainActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/**
 * S20: the launcher starts the message timer, which fetches api.ashx act=6; the served message (uiType
 * 2) reaches MessageReceiver through the notify.service broadcast and posts its notice. Tapping the
 * notice opens MessageListActivity listing it; tapping the row opens MessageDetailActivity, which
 * loads the message (act=20) with its two recommended apps.
 */
@RunWith(AppTestRunner.class)
public class MessageListActivityTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void servedMessagePostsItsNoticeWhichListsItAndOpensItsDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildActivity(MainActivity.class).setup();
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(nm).getNotification(2131297213) != null;
                }
            });
        } finally {
            MessageTimerTask.getInstance().stopTimer(app);
        }
        Notification notice = shadowOf(nm).getNotification(2131297213);
        assertNotNull("the served message posted no notice", notice);

        shadowOf(app).clearNextStartedActivities();
        notice.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), tapped.getComponent().getClassName());
        ActivityController<MessageListActivity> controller = Robolectric.buildActivity(MessageListActivity.class, tapped).setup();
        MessageListActivity activity = controller.get();
        final ListView list = activity.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(list, "Welcome") != null;
            }
        });
        View row = row(list, "Welcome");
        assertNotNull("the fetched message is not listed", row);
        assertEquals("See what is new in the store",
                ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals("unread", View.VISIBLE, row.findViewById(R.id.new_flag).getVisibility());

        int position = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) == row) position = list.getFirstVisiblePosition() + i;
        }
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull("tapping the message opened nothing", opened);
        assertEquals(MessageDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("URL"), opened.getStringExtra("URL").contains("act=20"));

        MessageDetailActivity detail =
                Robolectric.buildActivity(MessageDetailActivity.class, opened).setup().get();
        final TextView title = detail.findViewById(R.id.title);
        final LinearLayout apps = detail.findViewById(R.id.message_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return apps.getChildCount() > 0;
            }
        });
        assertEquals("Welcome", title.getText().toString());
        assertEquals(2, apps.getChildCount());
        assertEquals("Bright Torch",
                ((TextView) apps.getChildAt(0).findViewById(R.id.app_name_txt)).getText().toString());
        assertEquals("Block Drop",
                ((TextView) apps.getChildAt(1).findViewById(R.id.app_name_txt)).getText().toString());

        // the closed list no longer listens for message changes
        controller.pause().stop().destroy();
        assertFalse(Screen.listens(activity));
    }

    @Test
    public void reloadsKeepTheListAndItsRowsInStepAndListEachMessageOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String title : new String[] {"First", "Second"}) {
            MessageBean message = new MessageBean();
            message.title = title;
            message.summary = title + " news";
            message.time = "2024-01-01 10:00:00";
            MessageProvider.getInstance(app).insert(message);
        }
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(list, "Second") != null;
            }
        });
        int messages = activity.mAdapter.getCount();
        // two notify events in a row: while they load, the list and its adapter agree on the rows
        // (a layout throws where they don't), and once loaded each message is listed once
        SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_NOTIFY_CHANGED);
        SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_NOTIFY_CHANGED);
        assertEquals(list.getCount(), list.getAdapter().getCount());
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(messages, activity.mAdapter.getCount());
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The message row (list_message_item) whose title reads title, or null. */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.app_name_txt);
            if (label != null && title.contentEquals(label.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
