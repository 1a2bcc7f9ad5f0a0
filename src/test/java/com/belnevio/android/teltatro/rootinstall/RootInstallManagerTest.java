package com.belnevio.android.teltatro.rootinstall;

import static com.belnevio.android.teltatro.Screen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.RootShell;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.util.data.AutoInstallUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;
import com.belnevio.pandaspace.download.flow.TaskHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * S23: a downloaded store APK handed to AutoInstallUtil is installed silently through the root
 * shell (stand-in su: its `pm install -r` records the package) and the app is told of the change; with
 * "Install automatically after download" on, a home row's finished Download is installed so too, and
 * then, installed, leaves the download list.
 */
@RunWith(AppTestRunner.class)
public class RootInstallManagerTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Rule
    public final RootShell root = new RootShell();

    @Test
    public void downloadedApkIsInstalledThroughRoot() throws Exception {
        File state = root.su();

        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getFilesDir(), "com.lumenlabs.torch_5.apk");
        try (InputStream in = new URL(System.getProperty("teltatro.server")
                + "/file/apk/com.lumenlabs.torch_5.apk").openStream()) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        final List<Intent> changes = new ArrayList<Intent>();
        SystemEvent.EventListener listener = new SystemEvent.EventListener() {
            @Override
            public void onEvent(int type, Intent data) {
                changes.add(data);
            }
        };
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, listener);

        AppTaskInfo info = new AppTaskInfo();
        info.setPackageName("com.lumenlabs.torch");
        info.setVersionCode(5);
        AutoInstallUtil.installApplication(app, apk, info);

        File installed = new File(state, "packages/com.lumenlabs.torch.apk");
        long end = System.currentTimeMillis() + 15000;
        while ((changes.isEmpty() || !installed.exists()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("pm install did not record the package", installed.exists());
        assertEquals(apk.length(), installed.length());
        assertEquals(1, changes.size());
        assertEquals("com.lumenlabs.torch", changes.get(0).getStringExtra("packageName"));
        assertEquals(5, changes.get(0).getIntExtra("versionCode", -1));
        assertTrue(changes.get(0).getBooleanExtra("postByResourceApply", false));
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, listener);
        // the install reports back before the next test: the static install queue outlives this one
        until("install left the queue", () -> !PackageUtil.installWithRootQueue.containsKey("com.lumenlabs.torch"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void finishedHomeRowDownloadIsInstalledThroughRoot() throws Exception {
        File state = root.su();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.putBoolean(app, "AUTO_INSTALL", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildService(DownloadTaskService.class).create().startCommand(0, 1);
        Screen.waitFor(main, "Bright Torch");

        View row = Screen.find(main.getWindow().getDecorView(), "Bright Torch");
        while (row.findViewById(R.id.btnDownload) == null) row = (View) row.getParent();
        row.findViewById(R.id.btnDownload).performClick();
        File installed = new File(state, "packages/com.lumenlabs.torch.apk");
        long end = System.currentTimeMillis() + 30000;
        while (!installed.exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("pm install did not record the downloaded package", installed.exists());
        // the install listener reads the now installed package and takes the task off the download list
        until("task left the download list", () -> TaskHelper.seachAppTask("com.lumenlabs.torch", 5) == null);
        assertEquals(5, app.getPackageManager().getPackageInfo("com.lumenlabs.torch", 0).versionCode);
    }
}
