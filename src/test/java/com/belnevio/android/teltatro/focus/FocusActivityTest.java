package com.belnevio.android.teltatro.focus;

import static com.belnevio.android.teltatro.Screen.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** S3: the home tab's News page lists the store's articles; its Gifts page loads the store's gift page. */
@RunWith(AppTestRunner.class)
public class FocusActivityTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void newsAndGiftsPagesShowTheStoresContent() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (!(main.getLocalActivityManager().getCurrentActivity() instanceof FocusActivity)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Activity focus = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(focus instanceof FocusActivity);

        tab(focus, "News").performClick();
        waitFor(focus, "Five handy tools");

        tab(focus, "Gifts").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PullToRefreshWebView page = focus.findViewById(R.id.web_view_teltatro);
        WebView web = page.getRefreshableView();
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertNotNull(loaded);
        // the page it loads is the store's, listing the catalogue's gifts
        try (InputStream in = new URL(loaded).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Block Drop starter pack"));
        }
    }

    private static View tab(Activity a, String title) {
        View tabs = a.findViewById(R.id.tabsscrollview);
        return find(tabs, title);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
