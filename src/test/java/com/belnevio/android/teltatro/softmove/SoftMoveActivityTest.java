package com.belnevio.android.teltatro.softmove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * S30: of the installed user apps, the "in phone" page of the move-apps screen lists those whose
 * install location allows moving to the SD card (auto or prefer external), not internal-only ones.
 */
@RunWith(AppTestRunner.class)
public class SoftMoveActivityTest {

    @Test
    public void movableAppsAreListedOnThePhonePage() throws Exception {
        install("com.lumenlabs.torch", "Bright Torch", PackageInfo.INSTALL_LOCATION_AUTO);
        install("com.quietfox.scan", "Doc Scanner Lite", PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL);
        install("com.quietfox.timer", "Focus Timer", PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY);

        // a mounted SD card (4 GB, 3 GB free; ShadowStatFs blocks are 4 KB)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024 * 1024, 768 * 1024, 768 * 1024);
        SoftMoveActivity activity = Robolectric.buildActivity(SoftMoveActivity.class).setup().get();
        for (int i = 0; i < 20 && list(activity.getWindow().getDecorView()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        ListView list = list(activity.getWindow().getDecorView());
        assertNotNull("no list of movable apps", list);
        assertNotNull(row(list, "Bright Torch"));
        assertNotNull(row(list, "Doc Scanner Lite"));
        assertNull("internal-only app listed", row(list, "Focus Timer"));
        assertEquals(2, list.getAdapter().getCount());
        TextView title = activity.getWindow().getDecorView().findViewById(R.id.games_title_name);
        assertEquals(activity.getString(R.string.soft_can_move_num, "2"), title.getText().toString());
        // an install rebuilds the screen: the list it replaces no longer listens
        SoftMoveAdapter replaced = activity.mPhoneAdapter;
        SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_INSTALL);
        assertFalse(Screen.listens(replaced));
    }

    private static void install(String pkg, String label, int location) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 1;
        info.versionName = "1.0";
        info.installLocation = location;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The first shown list of apps (R.id.lv_game_type), or null. */
    private static ListView list(View v) {
        if (v.getId() == R.id.lv_game_type && v instanceof ListView && v.isShown()) return (ListView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView f = list(g.getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.item_name);
            if (label != null && name.contentEquals(label.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
