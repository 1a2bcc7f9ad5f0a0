package com.belnevio.android.teltatro.focus;

import static com.belnevio.android.teltatro.Screen.find;
import static com.belnevio.android.teltatro.Screen.until;
import static com.belnevio.android.teltatro.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.SignIn;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.sessionmanage.LoginBusniess;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.soft.TopicActivity;
import com.belnevio.android.teltatro.topic.TopicArticleActivity;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshWebView;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.task.AppTask;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * S3: the home tab's News page lists the store's articles; its Gifts page loads the store's gift page; the daily
 * pull-down ad, the banner, a topic and an article open what they link to; a gift's app downloads; the gift
 * page's links get the signed-in member's token only on the store's own host.
 */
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

    @Test
    public void eachHomePageAndTheDailyAdOpenWhatTheyLinkTo() throws Exception {
        // the one-key screen was shown on an earlier start of this version, so the daily pull-down ad is due
        Context app = RuntimeEnvironment.getApplication();
        PreferenceUtil.putBoolean(app, "KEY_ONEKEYINSTALL_SHOWED", true);
        PreferenceUtil.putInteger(app, "FOCUS_AD_TODAY_KEY_PUSH", 1);
        // a mounted storage card with 1 GiB free (Robolectric has none unless told)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        Activity focus = startHome();
        Robolectric.buildService(DownloadTaskService.class).create().startCommand(0, 1);

        // the daily ad (place 33) drops down over the pages; a tap opens the advertised app
        ImageView ad = focus.findViewById(R.id.image);
        until("daily ad shown", () -> ad.isShown() && ad.getDrawable() != null);
        ad.performClick();
        assertEquals("resId=201", opened(DetailActivity.class).getStringExtra("URL").replaceAll(".*[?&](resId=\\d+).*", "$1"));

        // the recommended page's banner (place 11) opens the advertised app too
        until("banner shown", () -> focus.findViewById(R.id.ad_item_image) != null);
        focus.findViewById(R.id.ad_item_image).performClick();
        assertTrue(opened(DetailActivity.class).getStringExtra("URL").contains("resId=201"));

        // a topic on the Topics page opens the topic
        tab(focus, "Topics").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        WebView topics = web(focus.getWindow().getDecorView(), "topics.html");
        String page = read(shadowOf(topics).getLastLoadedUrl());
        String link = page.replaceAll("(?s).*?<a href=\"([^\"]*)\">Weekend picks.*", "$1").replace("&amp;", "&");
        shadowOf(topics).getWebViewClient().shouldOverrideUrlLoading(topics, link);
        assertTrue(opened(TopicActivity.class).getStringExtra("URL").contains("tagid=1"));

        // an article on the News page opens the article
        tab(focus, "News").performClick();
        until("article row tapped", () -> tapRow(focus.getWindow().getDecorView(), "Puzzles for a rainy day"));
        assertTrue(read(opened(TopicArticleActivity.class).getStringExtra("URL")).contains("Block Drop and Moss Maze lead"));

        // a gift's app on the Gifts page downloads the app
        tab(focus, "Gifts").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        WebView gifts = web(focus.getWindow().getDecorView(), "gifts.html");
        String giftApp = read(shadowOf(gifts).getLastLoadedUrl()).replaceAll("(?s).*?<a href=\"([^\"]*)\">Block Drop.*", "$1");
        shadowOf(gifts).getWebViewClient().shouldOverrideUrlLoading(gifts, giftApp.replace("&amp;", "&"));
        until("gift app downloaded", () -> {
            AppTask task = TaskHelper.seachAppTask("com.tinygrid.blocks", 7);
            return task != null && task.getState().value() == 15;
        });
    }

    @Test
    public void giftPagePostsTheSignInOnlyToTheStore() throws Exception {
        LoginBusniess.login(RuntimeEnvironment.getApplication());
        SignIn.through("demo@example.com", "demo1234");
        SignIn.waitUntil(() -> SessionBusiness.getInstance().isLogined());
        Activity focus = startHome();
        tab(focus, "Gifts").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        WebView gifts = web(focus.getWindow().getDecorView(), "gifts.html");
        List<String> posted = new ArrayList<String>();
        WebView view = new WebView(focus) {
            @Override public void postUrl(String url, byte[] postData) {
                posted.add(url);
            }
        };
        // a link to another host with the gift page's marker gets no token; the store's own page does
        String store = shadowOf(gifts).getLastLoadedUrl() + "#GetPin";
        shadowOf(gifts).getWebViewClient().shouldOverrideUrlLoading(view, "http://gifts.elsewhere.example/pin#GetPin");
        shadowOf(gifts).getWebViewClient().shouldOverrideUrlLoading(view, store);
        until("the store's gift page posted to", () -> posted.contains(store));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(store), posted);
    }

    /** Taps the row of a list on screen that reads text (rows below the small test screen included). */
    private static boolean tapRow(View v, String text) {
        if (v instanceof ListView && v.isShown()) {
            ListView list = (ListView) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (find(row, text) != null) return list.performItemClick(row, i, list.getAdapter().getItemId(i));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tapRow(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The page's WebView that loaded a URL with the given part. */
    private static WebView web(View v, String part) {
        if (v instanceof WebView && String.valueOf(shadowOf((WebView) v).getLastLoadedUrl()).contains(part)) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = web(((ViewGroup) v).getChildAt(i), part);
            if (w != null) return w;
        }
        return null;
    }

    private static Activity startHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until("home tab open", () -> main.getLocalActivityManager().getCurrentActivity() instanceof FocusActivity);
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** The next started Activity of the given class, skipping others. */
    private static Intent opened(Class<?> c) throws Exception {
        Intent[] found = {null};
        until(c.getSimpleName() + " opened", () -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && c.getName().equals(next.getComponent().getClassName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static View tab(Activity a, String title) {
        View tabs = a.findViewById(R.id.tabsscrollview);
        return find(tabs, title);
    }
}
