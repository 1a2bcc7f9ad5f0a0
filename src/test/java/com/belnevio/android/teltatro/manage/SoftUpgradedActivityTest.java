package com.belnevio.android.teltatro.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.business.InstalledAppUpdate;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/**
 * S16: with an older Bright Torch (versionCode 3, "1.4") installed, opening the update list from the
 * update notification posts the installed apps (act=2208) and lists the store's newer 2.1 for it.
 */
@RunWith(AppTestRunner.class)
public class SoftUpgradedActivityTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void olderInstalledAppIsListedWithTheStoresNewVersion() throws Exception {
        PackageInfo old = new PackageInfo();
        old.packageName = "com.lumenlabs.torch";
        old.versionCode = 3;
        old.versionName = "1.4";
        old.applicationInfo = new ApplicationInfo();
        old.applicationInfo.packageName = old.packageName;
        old.applicationInfo.nonLocalizedLabel = "Bright Torch";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);

        // the intent the update notification opens (InstalledAppUpdate.getPendingIntent)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoftUpgradedActivity.class)
                .putExtra("isFromNotification", true).putExtra("checkItem", 4);
        SoftUpgradedActivity activity =
                Robolectric.buildActivity(SoftUpgradedActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_update);

        long end = System.currentTimeMillis() + 15000;
        while (row(list, "Bright Torch") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View row = row(list, "Bright Torch");
        assertNotNull("no Bright Torch row in the update list", row);
        assertEquals("2.1", ((TextView) row.findViewById(R.id.app_version)).getText().toString());
        assertEquals("one app to update", 1,
                list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(InstalledAppUpdate.STATE_REQUEST_END, InstalledAppUpdate.getCurState());
        assertEquals(1, InstalledAppUpdate.getSize());
        assertEquals(5, InstalledAppUpdate.getMap().get("com.lumenlabs.torch").versionCode);
    }

    /** The update row (soft_upgraded_item) whose app name reads name, or null. */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.app_name);
            if (label != null && name.contentEquals(label.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
