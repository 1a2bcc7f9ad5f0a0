package com.belnevio.android.teltatro.plugin;

import static com.belnevio.android.teltatro.Screen.find;
import static com.belnevio.android.teltatro.Screen.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.belnevio.android.pandaspace.plugin.framework.PluginProxyActivity;
import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * S33: the sidebar's plugin title bar opens PluginManagerActivity with the plugins synced from the store;
 * Install downloads one and drops its row, and its sidebar entry checks the file's MD5 and runs it in
 * PluginProxyActivity, where its Share calls on the host; the store's other plugin runs too.
 * (One test a class: the app keeps its database helper, download queue and plugin states in statics.)
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h720dp") // a screen that holds the whole plugin list
public class PluginManagerActivityTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void aPluginFromTheStoreIsDownloadedCheckedAndRunsInThePluginFrame() throws Exception {
        ActivityController<MainActivity> main = start();
        install(main, "Quick Notes");
        ActivityController<PluginProxyActivity> notes = Robolectric.buildActivity(PluginProxyActivity.class,
                tapSidebar(main.get(), "Quick Notes")).setup();
        PluginProxyActivity frame = notes.get();
        Screen.waitFor(frame, "No notes yet", "Share");
        // the plugin asks the host to share (FreeShareHelper), which opens the system's share chooser
        find(frame.getWindow().getDecorView(), "Share").performClick();
        Intent share = shadowOf(frame).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("No notes yet", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // back in the store, its other plugin runs too
        notes.pause().stop().destroy();
        install(main, "Torch Light");
        Screen.waitFor(Robolectric.buildActivity(PluginProxyActivity.class, tapSidebar(main.get(), "Torch Light"))
                .setup().get(), "Light on");
    }

    /** The start, with the SD card in and the download service running; the sidebar lists the store's plugins. */
    static ActivityController<MainActivity> start() throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(DownloadTaskService.class).create().startCommand(0, 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Screen.waitFor(main.get(), "Quick Notes", "Torch Light");
        return main;
    }

    /**
     * Opens the plugin list from the sidebar's title bar and taps the plugin's Install; once downloaded the list
     * marks it installed and drops its row, and after Back the sidebar's entry loses the cover. The covered start
     * is stopped as a device stops it, window and all: Robolectric's stop keeps its window laying out, and its
     * sidebar could then take the finished download before the list does.
     */
    static void install(ActivityController<MainActivity> c, String name) throws Exception {
        MainActivity main = c.get();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.plugin_titlebar).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PluginManagerActivity.class.getName(), open.getComponent().getClassName());
        c.pause().stop();
        WindowManagerGlobal.getInstance().setStoppedState(main.getActivityToken(), true);
        ActivityController<PluginManagerActivity> list = Robolectric.buildActivity(PluginManagerActivity.class, open).setup();
        Screen.waitFor(list.get(), "Plugins", name, "Install");
        row(list.get().getWindow().getDecorView(), name).findViewById(R.id.appStatus).performClick();
        until(name + " installed", () -> row(list.get().getWindow().getDecorView(), name) == null);
        list.get().onBackPressed();
        list.pause().stop().destroy();
        c.restart().resume();
        until(name + " in the sidebar", () -> sidebarItem(main, name).findViewById(R.id.cover).getVisibility() == View.GONE);
    }

    /** The list row (or null) that shows text. */
    private static View row(View root, String text) {
        View v = find(root, text);
        while (v != null && !(v.getParent() instanceof ExpandableListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View sidebarItem(MainActivity main, String text) {
        View item = find(main.findViewById(R.id.sideview_scroll_id), text);
        while (!(item.getParent() instanceof GridView)) item = (View) item.getParent();
        return item;
    }

    /** Taps the sidebar grid item that reads text; returns the Activity it starts, if any. */
    static Intent tapSidebar(MainActivity main, String text) {
        View item = sidebarItem(main, text);
        GridView grid = (GridView) item.getParent();
        shadowOf(main).clearNextStartedActivities();
        grid.performItemClick(item, grid.getPositionForView(item), 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }
}
