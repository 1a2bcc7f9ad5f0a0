package com.belnevio.android.teltatro.manage.speedup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.manage.speedup.memory.MemoryBusiness;
import com.belnevio.android.teltatro.manage.speedup.memory.MemoryUpdateService;
import com.belnevio.android.teltatro.manage.speedup.memory.MemoryWidgetProvider;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * S29: a placed memory widget shows the share of memory in use (75%); a tap on it
 * frees memory by ending the background process of an installed app, and the widget shows the
 * share again.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = MemoryWidgetTest.ProcessMemory.class)
public class MemoryWidgetTest {

    /** The device's memory use per process, which Robolectric's shadow lacks (none measured here). */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] out = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) out[i] = new Debug.MemoryInfo();
            return out;
        }
    }

    @Test
    public void widgetShowsMemoryUseAndTapEndsBackgroundProcesses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.lumenlabs.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Pocket Notes";
        shadowOf(app.getPackageManager()).installPackage(notes);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                notes.packageName, 4242, new String[] { notes.packageName });
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        am.setProcesses(Collections.singletonList(process));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = (long) (MemoryBusiness.getTotalMemory() * 0.245);
        am.setMemoryInfo(mi);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MemoryWidgetProvider.class, R.layout.widget_memory_low_normal);
        // the host starts the service the provider asks for
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MemoryUpdateService.class.getName(), start.getComponent().getClassName());
        ServiceController<MemoryUpdateService> service =
                Robolectric.buildService(MemoryUpdateService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("75%", text(widgets, id));

        widgets.getViewFor(id).findViewById(R.id.memory_box).performClick();
        Intent tap = shadowOf(app).getNextStartedService();
        assertEquals("UpdateService.WIDGET_ONCLICK", tap.getAction());
        service.withIntent(tap).startCommand(0, 2);
        long end = System.currentTimeMillis() + 10000;
        while (MemoryBusiness.getCurState() != MemoryBusiness.STATE_CLEAR_END && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(notes.packageName, am.getBackgroundPackage());
        assertEquals("75%", text(widgets, id));
    }

    private static String text(ShadowAppWidgetManager widgets, int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.memory_icon_butotn)).getText().toString();
    }
}
