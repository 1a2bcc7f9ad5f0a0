package com.belnevio.android.teltatro.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.common.CommonSkipPageBO;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.main.MainActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * S12: a jump URL act=102&sAct=2 is routed by CommonSkipPageBO to WebViewActivity (extra "URL", as the
 * app sends it), which loads the store page in its web view. The sidebar's Help opens the store's help
 * page the same way. Closed, the page's script bridge stops listening.
 */
@RunWith(AppTestRunner.class)
public class WebJumpTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void jumpUrlOpensTheStorePageInTheWebView() throws Exception {
        String page = SystemConst.BASE_URL + "/soft/phone/media.aspx?id=1";
        String jump = page + "&act=102&sAct=2";
        new CommonSkipPageBO(RuntimeEnvironment.getApplication()).startSkipByAct(jump);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, open).setup();
        Activity web = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        WebView view = findWebView(web.getWindow().getDecorView());
        assertNotNull(view);
        String loaded = shadowOf(view).getLastLoadedUrl();
        assertNotNull(loaded);
        assertTrue(loaded, loaded.startsWith(page));
        // the page it loads is the store's article
        try (InputStream in = new URL(loaded).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Bright Torch, Pocket Notes"));
        }
        // closed, the page's script bridge no longer listens to the app's events
        Object bridge = shadowOf(view).getJavascriptInterface("Android");
        assertTrue(Screen.listens(bridge));
        controller.pause().stop().destroy();
        assertFalse(Screen.listens(bridge));
    }

    @Test
    public void sidebarHelpOpensTheHelpPageOfTheStore() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (main.findViewById(R.id.main_slide_menu) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        MainActivity.toggleSidebar();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View help = Screen.find(main.findViewById(R.id.sideview_scroll_id), "Help");
        while (!(help.getParent() instanceof AdapterView)) help = (View) help.getParent();
        AdapterView<?> grid = (AdapterView<?>) help.getParent();
        shadowOf(main).clearNextStartedActivities();
        int position = grid.getPositionForView(help);
        grid.performItemClick(help, position, grid.getItemIdAtPosition(position));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());

        Activity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String loaded = shadowOf(findWebView(web.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(System.getProperty("teltatro.server") + "/"));
        try (InputStream in = new URL(loaded).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("How do I install an app?"));
        }
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
