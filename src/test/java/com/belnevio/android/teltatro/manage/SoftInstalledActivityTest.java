package com.belnevio.android.teltatro.manage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.LazyViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.RootShell;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * S25: with two user apps installed (and one system app), the installed-apps screen lists the user
 * apps by name on its first (name) page, and not the system app; two ticked rows are batch-uninstalled
 * through the root shell (stand-in su).
 */
@RunWith(AppTestRunner.class)
public class SoftInstalledActivityTest {

    @Rule
    public final RootShell root = new RootShell();

    @Test
    public void installedUserAppsAreListedByName() throws Exception {
        install("com.lumenlabs.torch", "Bright Torch", 0);
        install("com.quietfox.timer", "Focus Timer", 0);
        install("com.vendor.dialer", "Vendor Dialer", ApplicationInfo.FLAG_SYSTEM);

        SoftInstalledActivity activity =
                Robolectric.buildActivity(SoftInstalledActivity.class).setup().get();

        idleUntil(() -> row(activity, "Bright Torch") != null && row(activity, "Focus Timer") != null);
        assertNotNull("no Bright Torch row", row(activity, "Bright Torch"));
        assertNotNull("no Focus Timer row", row(activity, "Focus Timer"));
        assertNull("system app listed", row(activity, "Vendor Dialer"));
    }

    @Test
    public void tickedAppsAreBatchUninstalledThroughRoot() throws Exception {
        File state = root.su();
        File torch = new File(state, "packages/com.lumenlabs.torch.apk");
        File timer = new File(state, "packages/com.quietfox.timer.apk");
        File notes = new File(state, "packages/com.lumenlabs.notes.apk");
        assertTrue(torch.getParentFile().mkdirs());
        for (File f : new File[] { torch, timer, notes }) Files.write(f.toPath(), new byte[16]);
        install("com.lumenlabs.torch", "Bright Torch", 0);
        install("com.quietfox.timer", "Focus Timer", 0);
        install("com.lumenlabs.notes", "Pocket Notes", 0);

        SoftInstalledActivity activity =
                Robolectric.buildActivity(SoftInstalledActivity.class).setup().get();
        idleUntil(() -> row(activity, "Focus Timer") != null);
        // the screen opens on its date page; the name page's tab is the first
        activity.findViewById(R.id.tabsscrollview).findViewWithTag(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        check(activity, "Bright Torch").performClick();
        check(activity, "Focus Timer").performClick();
        activity.findViewById(R.id.batch_uninstall_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // until the uninstalls report back: the list of uninstalls under way is static and outlives the test
        idleUntil(() -> !torch.exists() && !timer.exists() && PackageUtil.getUnInstallSilenceList().isEmpty());
        assertFalse("Bright Torch still installed", torch.exists());
        assertFalse("Focus Timer still installed", timer.exists());
        assertTrue("an unticked app was uninstalled", notes.exists());
    }

    @Test
    @Config(qualifiers = "h1000dp") // a screen on which the use page's list holds every app
    public void appTickedOnUsePageIsUninstalled() throws Exception {
        File state = root.su();
        File torch = new File(state, "packages/com.lumenlabs.torch.apk");
        File timer = new File(state, "packages/com.quietfox.timer.apk");
        assertTrue(torch.getParentFile().mkdirs());
        for (File f : new File[] { torch, timer }) Files.write(f.toPath(), new byte[16]);
        install("com.lumenlabs.torch", "Bright Torch", 0);
        install("com.quietfox.timer", "Focus Timer", 0);
        // the use page ranks apps once more than two days have passed since the first run
        PreferenceUtil.putLong(RuntimeEnvironment.getApplication(), "KEY_APPRUNTIME",
                System.currentTimeMillis() - 3 * SystemConst.DAY);

        SoftInstalledActivity activity =
                Robolectric.buildActivity(SoftInstalledActivity.class).setup().get();
        idleUntil(() -> row(activity, "Focus Timer") != null);
        // the screen opens on its date page; the use page's tab is the fourth
        activity.findViewById(R.id.tabsscrollview).findViewWithTag(3).performClick();
        idleUntil(() -> row(activity, "Bright Torch") != null);
        check(activity, "Bright Torch").performClick();
        // a single ticked app is uninstalled without a confirmation dialog
        activity.findViewById(R.id.batch_uninstall_btn).performClick();

        idleUntil(() -> !torch.exists() && PackageUtil.getUnInstallSilenceList().isEmpty());
        assertFalse("Bright Torch, ticked on the use page, still installed", torch.exists());
        assertTrue("an unticked app was uninstalled", timer.exists());
    }

    /** Runs the main looper until done holds, 15 s at most; the caller asserts what it needs. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The check box of the row reading name. */
    private static View check(SoftInstalledActivity activity, String name) {
        View v = row(activity, name);
        while (v.findViewById(R.id.right_img) == null) v = (View) v.getParent();
        return v.findViewById(R.id.right_img);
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

    /** The view reading the app name in the list of the page on show, or null. */
    private static View row(SoftInstalledActivity activity, String name) {
        View list = firstList(((LazyViewPager) activity.findViewById(R.id.viewpager)).getCurrentView());
        return list == null ? null : Screen.find(list, name);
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
}
