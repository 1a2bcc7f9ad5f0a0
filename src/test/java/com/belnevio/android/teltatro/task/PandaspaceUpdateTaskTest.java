package com.belnevio.android.teltatro.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.focus.FocusActivity;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.more.AboutActivity;
import com.belnevio.android.teltatro.more.SoftUpdateDialog;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/**
 * S18: About (opened from the sidebar) runs PandaspaceUpdateTask, which asks user.ashx act=5 with the
 * app's version (1.0, code 1); the server offers 1.1 (it answers "no new version" when no lower
 * versionCode is sent), and the update row shows it. Tapping the row checks again and the update dialog
 * shows through DialogControlBusiness's queue.
 */
@RunWith(AppTestRunner.class)
public class PandaspaceUpdateTaskTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void aboutShowsTheNewerVersionAndItsUpdateDialog() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.waitFor(main, "Featured");
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof FocusActivity);
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.header_slide_btn).performClick();
        View item = (View) Screen.find(main.findViewById(R.id.sideview_scroll_id), "About").getParent();
        GridView grid = (GridView) item.getParent();
        grid.performItemClick(item, grid.getPositionForView(item), 0);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(AboutActivity.class)).setup().get();
        TextView tip = about.findViewById(R.id.about_head_tip);
        String offered = about.getString(R.string.about_new_version, "1.1");
        Screen.waitFor(about, offered);
        assertEquals("1.1", PandaspaceUpdateTask.getNewVersionName());

        View row = tip;
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Robolectric.buildActivity(SoftUpdateDialog.class, started(SoftUpdateDialog.class)).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Waits on the main looper for the app to start an Activity of the class, passing over others it starts. */
    private static Intent started(Class<?> cls) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && cls.getName().equals(i.getComponent().getClassName())) return i;
            if (i == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " started");
    }
}
