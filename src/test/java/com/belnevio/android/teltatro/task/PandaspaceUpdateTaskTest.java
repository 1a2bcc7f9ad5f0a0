package com.belnevio.android.teltatro.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.more.AboutActivity;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;


/**
 * S18: opening About runs PandaspaceUpdateTask, which asks user.ashx act=5 with the app's version
 * (1.0, code 1); the server offers 1.1 (it answers "no new version" when no lower versionCode is
 * sent), and the update row shows it.
 */
@RunWith(AppTestRunner.class)
public class PandaspaceUpdateTaskTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void aboutShowsTheNewerVersionTheServerOffers() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView tip = about.findViewById(R.id.about_head_tip);
        String offered = about.getString(R.string.about_new_version, "1.1");

        long end = System.currentTimeMillis() + 10000;
        while (!offered.contentEquals(tip.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(offered, tip.getText().toString());
        assertEquals("1.1", PandaspaceUpdateTask.getNewVersionName());
    }
}
