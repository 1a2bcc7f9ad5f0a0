package com.belnevio.android.teltatro.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.RootShell;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.manage.preuninstall.recycle.PreUninstallRecycleActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * S26: the installed-apps screen's system tools list a preinstalled app (its APK in the root shell's
 * /system/app); removing it backs the APK up into the recycle bin and deletes it through the root
 * shell (stand-in su); the recycle bin restores it to /system/app.
 */
@RunWith(AppTestRunner.class)
public class SystemFabricationActivityTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Rule
    public final RootShell root = new RootShell();

    @Test
    public void removedSystemAppGoesToTheRecycleBinAndComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File state = root.su();
        // the device's /system/app, which the stand-in su keeps in its folder
        File apk = new File(state, "system/app/BrightTorch.apk");
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(System.getProperty("teltatro.server") + "/file/apk/com.lumenlabs.torch_5.apk").openStream()) {
            Files.copy(in, apk.toPath());
        }
        long size = apk.length();
        installSystemApp("com.lumenlabs.torch", "Bright Torch", apk);

        SoftInstalledActivity installed = Robolectric.buildActivity(SoftInstalledActivity.class).setup().get();
        installed.findViewById(R.id.right_btn).performClick();
        Intent open = shadowOf(installed).getNextStartedActivity();
        SystemFabricationActivity tools = Robolectric.buildActivity(SystemFabricationActivity.class, open).setup().get();
        Screen.waitFor(tools, "Bright Torch", "Ready"); // the store knows it (act 292)
        ListView list = tools.findViewById(R.id.manage_sysapplist);
        list.findViewWithTag("com.lumenlabs.torch").findViewById(R.id.app_uninstall_button).performClick();
        confirm(); // the note on system apps
        confirm(); // remove, with a backup
        File backup = new File(SystemConst.PATH_PREUNINSTALL_RECYCLE, "BrightTorch.apk");
        idleUntil(() -> !apk.exists() && backup.exists() && !Screen.hasText(tools.getWindow().getDecorView(), "Bright Torch"));

        tools.findViewById(R.id.titlebar_right_btn).performClick();
        Intent bin = shadowOf(tools).getNextStartedActivity();
        assertEquals(PreUninstallRecycleActivity.class.getName(), bin.getComponent().getClassName());
        PreUninstallRecycleActivity recycle = Robolectric.buildActivity(PreUninstallRecycleActivity.class, bin).setup().get();
        Screen.waitFor(recycle, "Bright Torch");
        ListView rows = recycle.findViewById(R.id.list);
        rows.getChildAt(0).performClick();
        recycle.findViewById(R.id.pre_uninstall_recycle_reinstall).performClick();
        confirm();
        idleUntil(() -> apk.exists() && !backup.exists());
        assertEquals(size, apk.length());
    }

    private static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void installSystemApp(String pkg, String label, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 5;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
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
