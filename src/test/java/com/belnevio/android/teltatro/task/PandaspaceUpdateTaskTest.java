package com.belnevio.android.teltatro.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.activity.dialog.WaitForDownloadDialog;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.focus.FocusActivity;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.more.AboutActivity;
import com.belnevio.android.teltatro.more.SoftUpdateDialog;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/**
 * S18: About (opened from the sidebar) runs PandaspaceUpdateTask, which asks user.ashx act=5 with the
 * app's version (1.0, code 1); the server offers 1.1 (it answers "no new version" when no lower
 * versionCode is sent), and the update row shows it. Tapping the row checks again and the update dialog
 * shows through DialogControlBusiness's queue.
 */
@RunWith(AppTestRunner.class)
public class PandaspaceUpdateTaskTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void aboutShowsTheNewerVersionAndItsUpdateDialog() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.waitFor(main, "Featured");
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof FocusActivity);
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.header_slide_btn).performClick();
        View item = (View) Screen.find(main.findViewById(R.id.sideview_scroll_id), "About").getParent();
        GridView grid = (GridView) item.getParent();
        grid.performItemClick(item, grid.getPositionForView(item), 0);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(AboutActivity.class)).setup().get();
        TextView tip = about.findViewById(R.id.about_head_tip);
        String offered = about.getString(R.string.about_new_version, "1.1");
        Screen.waitFor(about, offered);
        assertEquals("1.1", PandaspaceUpdateTask.getNewVersionName());

        View row = tip;
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Robolectric.buildActivity(SoftUpdateDialog.class, started(SoftUpdateDialog.class)).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * An update address whose last path segment has no extension (the host name has dots): tapping the
     * update button starts WaitForDownloadDialog with that segment as the file name instead of crashing.
     */
    @Test
    public void updateButtonDownloadsAnAddressWithoutExtension() throws Exception {
        String address = "http://updates.example/pandaspace/download";
        // The Intent PandaspaceUpdateTask builds for the update dialog, with this address as fileUrl.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoftUpdateDialog.class);
        Bundle bundle = new Bundle();
        bundle.putString("soft_url", address);
        bundle.putString("new_version", "1.1");
        bundle.putString("updateInfo", "Fixes");
        bundle.putBoolean("installAtOnce", false);
        bundle.putLong("size", 5242880);
        bundle.putLong("incrSize", 0);
        bundle.putInt("versioncode", 2);
        bundle.putSerializable("itemAppInfo", new ArrayList<AppBean>());
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Robolectric.buildActivity(SoftUpdateDialog.class, intent).setup();

        SystemAlertDialog dialog = (SystemAlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent download = started(WaitForDownloadDialog.class);
        assertEquals(address, download.getStringExtra("URL"));
        assertEquals("download", download.getStringExtra("NAME"));
    }

    /** Waits on the main looper for the app to start an Activity of the class, passing over others it starts. */
    private static Intent started(Class<?> cls) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && cls.getName().equals(i.getComponent().getClassName())) return i;
            if (i == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " started");
    }
}
