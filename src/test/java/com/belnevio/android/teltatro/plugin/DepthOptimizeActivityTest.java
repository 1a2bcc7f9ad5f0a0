package com.belnevio.android.teltatro.plugin;

import static com.belnevio.android.teltatro.plugin.PluginManagerActivityTest.start;
import static com.belnevio.android.teltatro.plugin.PluginManagerActivityTest.tapSidebar;

import android.os.Environment;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.plugin.depthoptimize.DepthOptimizeActivity;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.task.AppTask;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

/**
 * S33: a plugin that is one of the store's apps (type 5, Focus Timer) opens DepthOptimizeActivity from the
 * sidebar; its button downloads the app and then installs it.
 */
@RunWith(AppTestRunner.class)
public class DepthOptimizeActivityTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void aDeliveredAppOpensItsPageWhoseButtonDownloadsAndInstallsIt() throws Exception {
        DepthOptimizeActivity page = Robolectric.buildActivity(DepthOptimizeActivity.class,
                tapSidebar(start().get(), "Focus Timer")).setup().get();
        Screen.waitFor(page, "Focus Timer", "Install");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        page.findViewById(R.id.app_detail_download_btn).performClick();
        Screen.until("Focus Timer downloaded", () -> {
            AppTask task = TaskHelper.seachAppTask("com.quietfox.timer", 8);
            return task != null && task.getState().value() == 15;
        });
        page.findViewById(R.id.app_detail_download_btn).performClick();
        Screen.waitFor(page, "Installing…");
    }
}
