package com.belnevio.android.teltatro.main;

import static com.belnevio.android.teltatro.Screen.find;
import static com.belnevio.android.teltatro.Screen.hasText;
import static com.belnevio.android.teltatro.Screen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.manage.cacheclean.datacacheclean.CacheListviewActivity;
import com.belnevio.android.teltatro.manage.cacheclean.scan.CleanScanActivity;
import com.belnevio.android.teltatro.more.SearchCopyAppActivity;
import com.belnevio.android.teltatro.softmove.SoftMoveActivity;
import com.belnevio.android.teltatro.widget.slidemenu.SlideMenu;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * S2: the home header's sidebar button slides the SlideMenu open on SlideMenuManager's items; Back slides it shut.
 * S30, S22: its "Move apps" and "Copycat check" entries open SoftMoveActivity and the copycat search.
 * S43: "Connect to PC" offers Wi-Fi settings without Wi-Fi, downloads the missing companion from the store and
 * hands it to the installer, then launches it once installed.
 * S27: its "Cache cleanup" button scans the SD card, opens the cache list, and Clean deletes the junk found, leaving "No junk found."
 */
@RunWith(AppTestRunner.class)
public class SidebarTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void headerButtonOpensTheMenuWithItsItemsAndBackClosesIt() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        until("tab open", () -> main.getLocalActivityManager().getCurrentActivity() != null);
        SlideMenu menu = main.findViewById(R.id.main_slide_menu);
        View sidebar = main.findViewById(R.id.sideview_scroll_id);
        idle(main, 400);
        assertFalse(SlideMenu.getSlideMenuOpen());
        assertEquals(0, menu.getScrollX());

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = 500L * 1024 * 1024;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);

        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.header_slide_btn).performClick();
        idle(main, 1500);
        assertTrue(SlideMenu.getSlideMenuOpen());
        // the menu (80% of the width) has slid in from the left
        assertTrue(menu.getWidth() > 0);
        assertEquals(-(int) (menu.getWidth() * 0.8f), menu.getScrollX());
        // SlideMenuManager's built-in entries and the free memory (MB) the gauge shows once its pointer has swung
        for (String item : new String[] {"Installed apps", "Move apps", "Updates", "Connect to PC", "Copycat check",
                "Settings", "About", "Help"}) {
            assertTrue(item, hasText(sidebar, item));
        }
        // the entry names are light on the sidebar's dark ground
        int ground = ((ColorDrawable) sidebar.getBackground()).getColor();
        TextView entry = sidebar.findViewById(R.id.title);
        assertTrue(Color.luminance(entry.getCurrentTextColor()) - Color.luminance(ground) > 0.5f);
        // tapping an entry opens its screen
        tap(sidebar, "Move apps");
        Intent move = shadowOf(main).getNextStartedActivity();
        assertEquals(SoftMoveActivity.class.getName(), move.getComponent().getClassName());
        Robolectric.buildActivity(SoftMoveActivity.class, move).setup();
        tap(sidebar, "Copycat check");
        Intent copycat = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchCopyAppActivity.class.getName(), copycat.getComponent().getClassName());
        Robolectric.buildActivity(SearchCopyAppActivity.class, copycat).setup();
        TextView memory = main.findViewById(R.id.clear_textview_memory_id);
        assertEquals("500", memory.getText().toString());

        // Back, which the tab leaves to MainActivity, closes the open menu first
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(main, 1500);
        assertFalse(main.isFinishing());
        assertFalse(SlideMenu.getSlideMenuOpen());
        assertEquals(0, menu.getScrollX());

        // once the main screen is destroyed, neither the menu nor its grids listen for events
        Object manager = ReflectionHelpers.getStaticField(MainActivity.class, "mSlideMenuManager");
        Object grid = ((GridView) sidebar.findViewById(R.id.slide_grie_manage_id)).getAdapter();
        controller.pause().stop().destroy();
        assertFalse(Screen.listens(manager));
        assertFalse(Screen.listens(grid));
    }

    @Test
    public void connectToPcOffersWifiThenDownloadsAndLaunchesTheCompanion() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the download service MainActivity starts, as the system would start it
        Robolectric.buildService(DownloadTaskService.class).create().startCommand(0, 1);
        until("tab open", () -> main.getLocalActivityManager().getCurrentActivity() != null);
        View sidebar = main.findViewById(R.id.sideview_scroll_id);
        tap(sidebar, "Connect to PC");
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connecting to a PC needs Wi-Fi. Open Wi-Fi settings?", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        tap(sidebar, "Connect to PC");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = null;
        long end = System.currentTimeMillis() + 30000;
        while (install == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && "application/vnd.android.package-archive".equals(next.getType())) install = next;
        }
        assertNotNull("the companion was not handed to the installer", install);

        // the system installer installs the downloaded package with its launcher activity
        PackageManager pm = main.getPackageManager();
        PackageInfo apk = pm.getPackageArchiveInfo(install.getData().getPath(), PackageManager.GET_ACTIVITIES);
        assertEquals("com.teltatro.friday.app.connect", apk.packageName);
        ComponentName launcher = new ComponentName(apk.packageName, apk.activities[0].name);
        apk.activities = null;
        shadowOf(pm).installPackage(apk);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addActivityIfNotPresent(launcher);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
        tap(sidebar, "Connect to PC");
        assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void cacheCleanupOpensTheListAndCleanLeavesNoJunk() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File temp = new File(Environment.getExternalStorageDirectory(), "part.tmp");
        Files.write(temp.toPath(), "half".getBytes("UTF-8"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until("tab open", () -> main.getLocalActivityManager().getCurrentActivity() != null);
        Screen.tap(main, "Cache cleanup");
        Intent scan = shadowOf(main).getNextStartedActivity();
        CleanScanActivity scanning = Robolectric.buildActivity(CleanScanActivity.class, scan).setup().get();
        until("scan done", scanning::isFinishing);
        // the list it opened, past the first-run guide MainActivity may have opened meanwhile
        Intent next = shadowOf(scanning).getNextStartedActivity();
        while (!CacheListviewActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(scanning).getNextStartedActivity();
        }
        CacheListviewActivity list = Robolectric.buildActivity(CacheListviewActivity.class, next).setup().get();
        list.findViewById(R.id.btn_clear).performClick();
        until("junk cleaned", () -> !temp.exists());
        Screen.waitFor(list, "No junk found.");
    }

    /** Lets time pass frame by frame; each frame draws the window as the screen would, which runs the slide. */
    private static void idle(MainActivity main, long ms) throws InterruptedException {
        View root = main.getWindow().getDecorView();
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(screen);
            Thread.sleep(20);
        }
    }

    /** Taps the sidebar grid item that reads text. */
    private static void tap(View sidebar, String text) {
        View item = find(sidebar, text);
        while (!(item.getParent() instanceof GridView)) item = (View) item.getParent();
        GridView grid = (GridView) item.getParent();
        grid.performItemClick(item, grid.getPositionForView(item), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
