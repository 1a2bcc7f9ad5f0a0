package com.belnevio.android.teltatro.manage.speedup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.RootShell;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.manage.speedup.boot.BootActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * S28: the boot-start manager lists an installed app with a boot receiver; its toggle
 * disables the receiver through the privileged shell (stand-in: its pm records the component) and
 * a second tap enables it again.
 */
@RunWith(AppTestRunner.class)
public class BootActivityTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Rule
    public final RootShell root = new RootShell();

    @Test
    public void bootReceiverIsDisabledAndEnabledAgain() throws Exception {
        File state = root.su();
        System.setProperty("teltatro.super_shell", root.shell("nd_panda_super_shell", state).getAbsolutePath());
        final File disabled = new File(state, "disabled");
        final String receiver = "com.quietfox.timer/com.quietfox.timer.BootReceiver";
        installWithBootReceiver("com.quietfox.timer", "Focus Timer", "com.quietfox.timer.BootReceiver");

        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        ListView list = boot.findViewById(R.id.boot_lv);
        idleUntil(() -> list.getChildCount() > 0);
        TextView name = list.getChildAt(0).findViewById(R.id.app_name);
        assertEquals("Focus Timer", name.getText().toString());
        ToggleButton toggle = list.getChildAt(0).findViewById(R.id.toggle_btn);
        assertTrue(toggle.isChecked());

        // each tap waits for the shell's answer (the wait dialog closes), then the row shows the new state
        toggle.performClick();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(lines(disabled).contains(receiver));
        toggle = list.getChildAt(0).findViewById(R.id.toggle_btn);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(lines(disabled).contains(receiver));
        assertTrue(((ToggleButton) list.getChildAt(0).findViewById(R.id.toggle_btn)).isChecked());
    }

    private static String lines(File f) {
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void installWithBootReceiver(String pkg, String label, String cls) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ActivityInfo r = new ActivityInfo();
        r.packageName = pkg;
        r.name = cls;
        r.applicationInfo = info.applicationInfo;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        pm.addOrUpdateReceiver(r);
        pm.addIntentFilterForReceiver(new ComponentName(pkg, cls), new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
