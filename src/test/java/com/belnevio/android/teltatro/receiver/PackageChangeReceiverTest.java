package com.belnevio.android.teltatro.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.manage.CleanBroadcastReceiver;
import com.belnevio.android.teltatro.util.content.SoftUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/**
 * S21: the system's PACKAGE_ADDED / PACKAGE_REMOVED broadcasts reach PackageChangeReceiver (manifest
 * registration), which adds / drops the app in SoftUtil's installed list and fires the install /
 * uninstall SystemEvent (the uninstall one still carrying the removed app's name); an uninstall also
 * reaches CleanBroadcastReceiver, which finds the app's residue row and offers to delete its files.
 */
@RunWith(AppTestRunner.class)
public class PackageChangeReceiverTest {

    private static final String PKG = "com.lumenlabs.notes";

    @Test
    public void installAndUninstallBroadcastsUpdateTheInstalledList() {
        Context app = RuntimeEnvironment.getApplication();
        final Map<Integer, Intent> events = new HashMap<Integer, Intent>();
        SystemEvent.EventListener listener = new SystemEvent.EventListener() {
            @Override
            public void onEvent(int type, Intent data) {
                events.put(type, data);
            }
        };
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, listener);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, listener);
        assertFalse(installed(app)); // the list is read (and kept) before the install

        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.versionCode = 12;
        info.versionName = "3.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.nonLocalizedLabel = "Pocket Notes";
        shadowOf(app.getPackageManager()).installPackage(info);
        deliver(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)), new PackageChangeReceiver());

        assertTrue("the new app is not in the installed list", installed(app));
        Intent added = events.get(SystemEventConst.EVENT_TYPE_INSTALL);
        assertNotNull("no install event", added);
        assertEquals(PKG, added.getStringExtra("packageName"));

        shadowOf(app.getPackageManager()).deletePackage(PKG);
        deliver(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)), new PackageChangeReceiver());

        assertFalse("the removed app is still in the installed list", installed(app));
        Intent removed = events.get(SystemEventConst.EVENT_TYPE_UNINSTALL);
        assertNotNull("no uninstall event", removed);
        assertEquals(PKG, removed.getStringExtra("packageName"));
        assertEquals("Pocket Notes", removed.getStringExtra("appName"));
        assertEquals(12, removed.getIntExtra("versionCode", 0));
    }

    @Test
    public void uninstallOfAnAppWithLeftoverFilesOffersToDeleteThem() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the shipped residue list records /ExampleReader for com.example.reader
        File left = new File(Environment.getExternalStorageDirectory(), "ExampleReader/book.txt");
        assertTrue(left.getParentFile().mkdirs());
        Files.write(left.toPath(), new byte[2048]);

        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.reader"));
        deliver(app, removed, new CleanBroadcastReceiver());

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("Example Reader was uninstalled"));
    }

    /**
     * What the system does with a package broadcast: the receiver the manifest declares for it gets
     * onReceive. (Robolectric's own broadcast routing drops the manifest filter's data scheme, so it
     * would match no receiver.)
     */
    static void deliver(Context app, Intent intent, BroadcastReceiver receiver) {
        boolean declared = false;
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            declared |= receiver.getClass().getName().equals(r.activityInfo.name);
        }
        assertTrue(receiver.getClass().getSimpleName() + " is not declared for " + intent.getAction(), declared);
        receiver.onReceive(app, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean installed(Context app) {
        for (InstalledAppBean bean : SoftUtil.getUserInstalledAppList(app)) {
            if (PKG.equals(bean.packageName)) return true;
        }
        return false;
    }
}
