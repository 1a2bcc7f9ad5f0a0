package com.belnevio.android.teltatro.manage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * S25: with two user apps installed (and one system app), the installed-apps screen lists the user
 * apps by name on its first (name) page, and not the system app.
 */
@RunWith(AppTestRunner.class)
public class SoftInstalledActivityTest {

    @Test
    public void installedUserAppsAreListedByName() throws Exception {
        install("com.lumenlabs.torch", "Bright Torch", 0);
        install("com.quietfox.timer", "Focus Timer", 0);
        install("com.vendor.dialer", "Vendor Dialer", ApplicationInfo.FLAG_SYSTEM);

        SoftInstalledActivity activity =
                Robolectric.buildActivity(SoftInstalledActivity.class).setup().get();

        long end = System.currentTimeMillis() + 15000;
        while ((row(activity, "Bright Torch") == null || row(activity, "Focus Timer") == null)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNotNull("no Bright Torch row", row(activity, "Bright Torch"));
        assertNotNull("no Focus Timer row", row(activity, "Focus Timer"));
        assertNull("system app listed", row(activity, "Vendor Dialer"));
    }

    private static void install(String pkg, String label, int flags) throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk");
        Files.write(apk.toPath(), new byte[1024]);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 1;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The app row (R.id.appname) reading name in the name page's list, or null. */
    private static View row(SoftInstalledActivity activity, String name) {
        View list = firstList(activity.getWindow().getDecorView());
        return list == null ? null : find(list, name);
    }

    private static View firstList(View v) {
        if (v instanceof ExpandableListView) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = firstList(g.getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    private static View find(View v, String name) {
        if (v.getId() == R.id.appname && v instanceof TextView
                && name.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), name);
                if (f != null) return f;
            }
        }
        return null;
    }
}
