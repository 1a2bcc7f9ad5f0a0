package com.belnevio.android.teltatro.guid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.bean.OnekeyBean;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;
import com.belnevio.pandaspace.download.flow.TaskHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * S10: on the first run the launcher asks the store for the one-key list (act=274) and opens
 * GuidOneKeyActivity, which lists those apps; its install-all button queues a download for each,
 * and each finished download goes to the installer.
 */
@RunWith(AppTestRunner.class)
public class GuidOneKeyActivityTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void firstRunListsTheOneKeyAppsAndInstallAllQueuesThem() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        Robolectric.buildService(DownloadTaskService.class).create().startCommand(0, 1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent oneKey = null;
        long end = System.currentTimeMillis() + 15000;
        while (oneKey == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next;
            while ((next = shadowOf(main).getNextStartedActivity()) != null) {
                if (next.getComponent() != null
                        && GuidOneKeyActivity.class.getName().equals(next.getComponent().getClassName())) {
                    oneKey = next;
                }
            }
        }
        assertNotNull("the launcher opened no one-key install screen", oneKey);

        GuidOneKeyActivity activity =
                Robolectric.buildActivity(GuidOneKeyActivity.class, oneKey).setup().get();
        // the catalogue's five one-key apps, none of them installed
        Screen.waitFor(activity, "Bright Torch");
        ListView list = activity.findViewById(R.id.guide_oneKey_list);
        List<String> names = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.guide_oneKey_name)).getText().toString());
        }
        assertEquals(Arrays.asList("Bright Torch", "Pocket Notes", "Doc Scanner Lite", "Block Drop", "Word Garden"),
                names);

        activity.findViewById(R.id.guide_oneKey_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        List<String> queued = new ArrayList<String>();
        for (OnekeyBean bean : MainActivity.resultApps) {
            if (TaskHelper.getAppTask(bean) != null) queued.add(bean.identifier);
        }
        assertEquals(Arrays.asList("com.lumenlabs.torch", "com.lumenlabs.notes", "com.quietfox.scan",
                "com.tinygrid.blocks", "com.mossworks.words"), queued);
        assertTrue("the screen closes after queuing", activity.isFinishing());

        // each finished download is handed to the system installer
        List<String> installs = new ArrayList<String>();
        end = System.currentTimeMillis() + 30000;
        while (installs.size() < queued.size() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next;
            while ((next = shadowOf(main).getNextStartedActivity()) != null) {
                if ("application/vnd.android.package-archive".equals(next.getType())) {
                    installs.add(next.getData().getLastPathSegment());
                }
            }
        }
        assertEquals(installs.toString(), queued.size(), installs.size());
    }
}
