package com.belnevio.android.teltatro.main;

import static com.belnevio.android.teltatro.Screen.find;
import static com.belnevio.android.teltatro.Screen.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.focus.FocusActivity;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.task.AppTask;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * S1: the launcher shows the splash, then the tabs with the home page filled from the store and the
 * bottom manage/qbon bar. S17: a home row's Download button downloads the app's APK.
 */
@RunWith(AppTestRunner.class)
// the start's screen size: the first app row shows between the home banner and the bottom bar
@Config(qualifiers = "w360dp-h640dp")
public class MainActivityTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void splashThenHomeTabWithTheStoreRecommendations() throws Exception {
        MainActivity main = startHome();
        View bar = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.main_bottom_layout);
        assertTrue("the bottom bar shows", bar.isShown() && bar.getHeight() > 0);
        assertTrue(hasText(bar, "Downloads") && hasText(bar, "Top up"));
    }

    @Test
    public void homeRowDownloadButtonDownloadsTheApk() throws Exception {
        // a mounted storage card with 1 GiB free (Robolectric has none unless told)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        MainActivity main = startHome();
        // Robolectric only records a started service: run the download service the start asked for, as Android would
        Intent started;
        do {
            started = shadowOf(main.getApplication()).getNextStartedService();
        } while (started != null && !DownloadTaskService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull("the start starts DownloadTaskService", started);
        Robolectric.buildService(DownloadTaskService.class, started).create().startCommand(0, 1);

        View row = find(main.getWindow().getDecorView(), "Bright Torch");
        while (row.findViewById(R.id.btnDownload) == null) row = (View) row.getParent();
        row.findViewById(R.id.btnDownload).performClick();

        AppTaskInfo key = new AppTaskInfo();
        key.setPackageName("com.lumenlabs.torch");
        key.setVersionCode(5);
        key.setResId(101);
        AppTask task = TaskHelper.getAppTask(key);
        assertNotNull("the tap queued a task", task);
        long end = System.currentTimeMillis() + 20000;
        while (task.getState().value() != 15 && task.getState().value() != 16 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("task state (16 = error)", 15, task.getState().value());
        assertTrue(task.getInfo().getFileName().length() > 0);
    }

    private static MainActivity startHome() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (!(main.getLocalActivityManager().getCurrentActivity() instanceof FocusActivity
                && hasText(main.getWindow().getDecorView(), "Bright Torch"))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof FocusActivity);
        assertTrue(hasText(main.getWindow().getDecorView(), "Bright Torch"));
        return main;
    }
}
