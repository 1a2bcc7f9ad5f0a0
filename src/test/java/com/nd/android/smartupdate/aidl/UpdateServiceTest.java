package com.nd.android.smartupdate.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;
import com.belnevio.pandaspace.download.flow.Event;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * S42: another app binds UpdateService (action IUpdateService) and asks it to update Bright Torch,
 * installed from the store at 1.4; the service looks the app up at the store, downloads it, reports
 * start, progress and success through the caller's ICallback, and hands the APK to the installer, as the
 * update is signed as the installed app is. An installed app signed otherwise gets the uninstall question.
 */
@RunWith(AppTestRunner.class)
public class UpdateServiceTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void updateOfAnAppInstalledFromTheStoreReachesTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installOldTorch(null);
        List<String> calls = update("install");
        assertEquals(calls.toString(), "start", calls.get(0));
        assertTrue(calls.toString(), calls.contains("progress") && calls.indexOf("progress") < calls.indexOf("success"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateOverAnAppSignedOtherwiseAsksToUninstallItFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installOldTorch(new Signature[] {new Signature("0a0b0c0d")});
        update("success");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.uninstall_message), shadowOf(dialog).getMessage().toString());
    }

    /**
     * A download that moves on before the main thread handles its state changes (a fast one): the
     * service still sees each state as it was, progress once and the finish once, not the finish thrice.
     */
    @Test
    public void stateChangesReachTheServiceAsTheyWere() {
        final List<Integer> seen = new CopyOnWriteArrayList<Integer>();
        ThirdUpdateManager.MyUpdateTaskStateObserver observer = new ThirdUpdateManager.MyUpdateTaskStateObserver(
                new Event.IDownTaskStateChanged() {
                    public void onChanged(TaskInfo info, TaskState state) { seen.add(state.value()); }
                });
        TaskState state = new TaskState();
        state.enableUpdateStateCountToMgr(false);
        AppTaskInfo info = new AppTaskInfo();
        for (int value : new int[] {12, 13, 15}) {
            state.setState(value);
            observer.update(info, state);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(12, 13, 15), seen);
    }

    /** Installs the store's Bright Torch 1.4 (versionCode 3) from its APK, signed as that APK is unless given signatures. */
    private static void installOldTorch(Signature[] signatures) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getFilesDir(), "com.lumenlabs.torch_3.apk");
        try (InputStream in = new URL(System.getProperty("teltatro.server")
                + "/file/apk/com.lumenlabs.torch_3.apk").openStream()) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PackageInfo old = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        if (signatures == null) {
            try (JarFile jar = new JarFile(apk)) {
                JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
                jar.getInputStream(manifest).readAllBytes(); // read through, so its certificates are known
                signatures = new Signature[] {new Signature(manifest.getCertificates()[0].getEncoded())};
            }
        }
        old.signatures = signatures;
        shadowOf(app.getPackageManager()).installPackage(old);
    }

    /** Asks the service, as another app's IUpdateService proxy does, to update Bright Torch; waits for the callback named. */
    private static List<String> update(String until) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.nd.android.smartupdate.aidl.IUpdateService").setPackage(app.getPackageName());
        IBinder binder = Robolectric.buildService(UpdateService.class, bind).create().get().onBind(bind);
        final List<String> calls = new CopyOnWriteArrayList<String>();
        ICallback callback = new ICallback.Stub() {
            public void onDownloadStart(long total) { calls.add("start"); }
            public void onDownloadProgress(long current, long total) { calls.add("progress"); }
            public void onDownloadSuccess() { calls.add("success"); }
            public void onInstallStart() { calls.add("install"); }
            public void onFail() { calls.add("fail"); }
        };
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.nd.android.smartupdate.aidl.IUpdateService");
        data.writeString("com.lumenlabs.torch");
        data.writeStrongBinder(callback.asBinder());
        Parcel reply = Parcel.obtain();
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        reply.readException();

        // the service downloads through its own task manager; the download service it also asks
        // for is not started here (the system may not have started it yet)
        long end = System.currentTimeMillis() + 20000;
        while (!calls.contains(until) && !calls.contains("fail") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(calls.toString(), calls.contains(until));
        return calls;
    }
}
