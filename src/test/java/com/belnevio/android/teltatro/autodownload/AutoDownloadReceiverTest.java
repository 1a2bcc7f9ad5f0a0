package com.belnevio.android.teltatro.autodownload;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.manage.SoftUpgradedActivity;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;

import java.time.Duration;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * S24: with an older Bright Torch installed, the update check (act=2208) records its upgrade for
 * auto-download; with Wi-Fi connected, the Wi-Fi auto-update setting on, the screen off and power
 * connected, the receiver's broadcast queues that upgrade for download.
 */
@RunWith(AppTestRunner.class)
public class AutoDownloadReceiverTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void updateFoundByTheCheckIsQueuedOnWifiWhileCharging() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        PackageInfo old = new PackageInfo();
        old.packageName = "com.lumenlabs.torch";
        old.versionCode = 3;
        old.versionName = "1.4";
        old.applicationInfo = new ApplicationInfo();
        old.applicationInfo.packageName = old.packageName;
        old.applicationInfo.nonLocalizedLabel = "Bright Torch";
        shadowOf(ctx.getPackageManager()).installPackage(old);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // the update check, as the update list opened from the update notification runs it
        Robolectric.buildActivity(SoftUpgradedActivity.class, new Intent(ctx, SoftUpgradedActivity.class)
                .putExtra("isFromNotification", true).putExtra("checkItem", 4)).setup();
        AutoDownloadManager mgr = AutoDownloadManager.getInstance();
        long end = System.currentTimeMillis() + 15000;
        while (mgr.searchAutoDownloadInfo("com.lumenlabs.torch") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNotNull("the update check recorded no auto-download for Bright Torch",
                mgr.searchAutoDownloadInfo("com.lumenlabs.torch"));

        PreferenceUtil.putBoolean(ctx, "WIFI_AUTO_UPDATE", true);
        shadowOf((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        Robolectric.buildService(DownloadTaskService.class).create().startCommand(0, 1);
        ctx.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();

        end = System.currentTimeMillis() + 10000;
        while (mgr.searchAutoDownloadTaskInfo().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        List<AppTaskInfo> queued = mgr.searchAutoDownloadTaskInfo();
        assertEquals("one auto-download task", 1, queued.size());
        assertEquals("com.lumenlabs.torch", queued.get(0).getPackageName());
        assertEquals(5, queued.get(0).getVersionCode());
    }
}
