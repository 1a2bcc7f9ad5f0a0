package com.belnevio.android.teltatro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.widget.slidemenu.SlideMenu;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** S2: the home header's sidebar button slides the SlideMenu open on SlideMenuManager's items; Back slides it shut. */
@RunWith(AppTestRunner.class)
public class SidebarTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void headerButtonOpensTheMenuWithItsItemsAndBackClosesIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> main.getLocalActivityManager().getCurrentActivity() != null);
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
        for (String item : new String[] {"Installed apps", "Updates", "Connect to PC", "Settings", "About", "Help"}) {
            assertTrue(item, hasText(sidebar, item));
        }
        TextView memory = main.findViewById(R.id.clear_textview_memory_id);
        assertEquals("500", memory.getText().toString());

        // Back, which the tab leaves to MainActivity, closes the open menu first
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(main, 1500);
        assertFalse(main.isFinishing());
        assertFalse(SlideMenu.getSlideMenuOpen());
        assertEquals(0, menu.getScrollX());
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

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
