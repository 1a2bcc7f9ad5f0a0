package com.belnevio.android.teltatro.media;

import static com.belnevio.android.teltatro.Screen.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.main.MainActivity;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;


/**
 * S36: the home page's icon row (ads place 43, from the store's homeConfig) has the media entry (jump
 * sAct=435); tapping it opens the media screen, which shows the store's articles and its source bar
 * (act=2101); tapping a source opens MediaTabDetailActivity with that source's articles.
 */
@RunWith(AppTestRunner.class)
public class MediaActivityTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void homeEntryOpensArticlesAndSourceBarThenTheSourcePage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(main, "Reading");
        shadowOf(main).clearNextStartedActivities();
        ((View) find(main.getWindow().getDecorView(), "Reading").getParent()).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertNotNull("the media entry opened nothing", open);
        assertEquals(MediaActivity.class.getName(), open.getComponent().getClassName());

        Activity media = Robolectric.buildActivity(MediaActivity.class, open).setup().get();
        waitFor(media, "Store News", "Five handy tools", "Puzzles for a rainy day");

        TextView source = (TextView) find(media.getWindow().getDecorView(), "Store News");
        ((View) source.getParent()).performClick();
        Intent next = shadowOf(media).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MediaTabDetailActivity.class.getName(), next.getComponent().getClassName());

        Activity detail = Robolectric.buildActivity(MediaTabDetailActivity.class, next).setup().get();
        // title from the tab, the source's recommended article (act=2103/2104 with mediaId=1)
        waitFor(detail, "Store News", "Five handy tools");
    }

    private static void waitFor(Activity a, String... texts) throws InterruptedException {
        View root = a.getWindow().getDecorView();
        long end = System.currentTimeMillis() + 10000;
        while (!hasAll(root, texts) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        for (String t : texts) {
            assertTrue(a.getClass().getSimpleName() + " shows no \"" + t + "\"",
                    find(root, t) != null || inList(root, t));
        }
    }

    private static boolean hasAll(View root, String... texts) {
        for (String t : texts) {
            if (find(root, t) == null && !inList(root, t)) return false;
        }
        return true;
    }

    /** Rows below the small test screen: ask the list's adapter for them. */
    private static boolean inList(View v, String text) {
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            ListAdapter ad = list.getAdapter();
            for (int i = 0; ad != null && i < ad.getCount(); i++) {
                if (find(ad.getView(i, null, list), text) != null) return true;
            }
            return false;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (inList(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
