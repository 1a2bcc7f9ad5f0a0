package com.belnevio.android.teltatro.manage.cacheclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.manage.cacheclean.datacacheclean.CacheListviewActivity;
import com.belnevio.android.teltatro.manage.cacheclean.scan.CleanScanActivity;
import com.belnevio.android.teltatro.notify.NotifyBusiness;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * S27: the cleanup notification opens the junk scan, which finds the temp, log, empty and broken-APK
 * files written to the SD card and hands them to the cache list; Clean deletes the kinds the user leaves
 * picked (CleanGarbageDialog), not the log the user unpicked nor a plain file.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CleanScanActivityTest {

    @Test
    public void scanFindsJunkFilesAndCleanDeletesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(sd, 1000, 600, 600);
        File temp = write(new File(sd, "download/part.tmp"), "half");
        File log = write(new File(sd, "crash.log"), "trace");
        File empty = write(new File(sd, "notes/empty.txt"), "");
        File apk = write(new File(sd, "old.apk"), "not an apk");
        File photo = write(new File(sd, "photo.jpg"), "pixels");

        new NotifyBusiness().notifyClearup(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(nm).getNotification(R.string.notify_b_2).contentIntent).getSavedIntent();
        CleanScanActivity scan = Robolectric.buildActivity(CleanScanActivity.class, open).setup().get();

        Intent next = null;
        long end = System.currentTimeMillis() + 15000;
        while ((next = shadowOf(scan).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(CacheListviewActivity.class.getName(), next.getComponent().getClassName());
        CacheListviewActivity list = Robolectric.buildActivity(CacheListviewActivity.class, next).setup().get();
        // the user leaves the log files out, then cleans the rest
        ExpandableListView groups = list.findViewById(R.id.ndtools_cache_list);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < groups.getChildCount(); i++) {
            TextView title = groups.getChildAt(i).findViewById(R.id.ndtools_item_title);
            if (title != null && "Log files".contentEquals(title.getText())) {
                groups.performItemClick(groups.getChildAt(i), groups.getFirstVisiblePosition() + i, 0);
            }
        }
        list.findViewById(R.id.btn_clear).performClick();

        end = System.currentTimeMillis() + 15000;
        while ((temp.exists() || empty.exists() || apk.exists()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        for (File f : new File[] { temp, empty, apk }) assertFalse(f + " not cleaned", f.exists());
        assertTrue("an unpicked log was deleted", log.exists());
        assertTrue("a plain file was deleted", photo.exists());
    }

    private static File write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }
}
