package com.belnevio.android.teltatro.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import static com.belnevio.android.teltatro.Screen.find;
import static com.belnevio.android.teltatro.Screen.hasText;
import static com.belnevio.android.teltatro.Screen.waitFor;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.common.CommonSkipPageBO;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.soft.TopicActivity;
import com.belnevio.android.teltatro.web.DetailVideoActivity;
import com.belnevio.android.teltatro.web.WebViewActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * S7: a detail link (act=226) opens the detail screen with the app's name, version, size and description
 * from the store, and the same-kind module lists the other apps of its category (act=240); its modules (video,
 * editor's comment feedback, safety report, same-kind list, where-it-appears tags, share) and sidebar rows
 * (older versions, developer's apps, data packages) open what they show.
 */
@RunWith(AppTestRunner.class)
public class DetailActivityTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void detailLinkShowsTheAppAndItsSameKindApps() throws Exception {
        // catalogue app 201 "Block Drop" 1.7, category Puzzle with 202, 203, 204, 205
        String link = SystemConst.BASE_URL + "/soft/phone/detail.aspx?act=226&resId=201";
        new CommonSkipPageBO(RuntimeEnvironment.getApplication()).startSkipByAct(link);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, open).setup();
        Activity detail = controller.get();
        waitFor(detail, "Block Drop", "Drop blocks, fill rows and clear the board.",
                "Tile Twins", "Moss Maze", "Word Garden", "Rivet Pinball");
        assertEquals("Block Drop", text(detail, R.id.app_title));
        assertTrue(text(detail, R.id.app_version).endsWith("1.7"));
        String reply;
        try (InputStream in = new URL(link).openStream()) {
            reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals(new JSONObject(reply).getJSONObject("Result").getString("size"), text(detail, R.id.app_size));
        // the same-kind grid leaves the app itself out
        assertFalse(hasText(detail.findViewById(R.id.recommond_grid), "Block Drop"));

        // the closed page's same-kind grid no longer listens for app changes
        Object grid = ((GridView) detail.findViewById(R.id.recommond_grid)).getAdapter();
        controller.pause().stop().destroy();
        assertFalse(Screen.listens(grid));
    }

    @Test
    public void detailModulesAndSidebarOpenWhatTheyShow() throws Exception {
        // Block Drop (201): a video, an editor's comment, a topic, an ad, an older version 1.6, a data package
        String link = SystemConst.BASE_URL + "/soft/phone/detail.aspx?act=226&resId=201";
        new CommonSkipPageBO(RuntimeEnvironment.getApplication()).startSkipByAct(link);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        waitFor(detail, "Hard to put down.", "Virus scan", "Weekend picks", "Tile Twins");

        // the video on the first snapshot page plays the store's video page
        detail.findViewById(R.id.detail_video_btn).performClick();
        assertTrue(read(started(detail, DetailVideoActivity.class).getStringExtra("URL")).contains("<video"));
        // the editor's comment offers feedback: the store's help page
        detail.findViewById(R.id.editor_comment_feedback).performClick();
        assertTrue(read(started(detail, WebViewActivity.class).getStringExtra("URL")).contains("How do I install an app?"));
        // the safety module's report opens the store's report form for this app
        detail.findViewById(R.id.report).performClick();
        WebView form = ShadowDialog.getLatestDialog().findViewById(R.id.report_webview);
        assertTrue(read(shadowOf(form).getLastLoadedUrl()).contains("Report Block Drop"));
        ShadowDialog.getLatestDialog().dismiss();
        // same-kind apps: all of them; where it appears: the topic
        detail.findViewById(R.id.btnRecommendMore).performClick();
        Activity more = Robolectric.buildActivity(MoreRecommendActivity.class, started(detail, MoreRecommendActivity.class)).setup().get();
        waitFor(more, "Tile Twins");
        ((View) find(detail.getWindow().getDecorView(), "Weekend picks").getParent()).performClick();
        assertTrue(started(detail, TopicActivity.class).getStringExtra("URL").contains("tagid=1"));
        // share asks the store for the app's link, then offers the share apps (none here)
        detail.findViewById(R.id.app_detail_btn_share).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNotNull(ShadowToast.getLatestToast());

        // the sidebar's rows: older versions, the developer's apps, data packages
        detail.findViewById(R.id.detail_content_layout).performClick();
        detail.findViewById(R.id.history_version_rellayout).performClick();
        waitFor(Robolectric.buildActivity(SoftHistoryActivity.class, started(detail, SoftHistoryActivity.class)).setup().get(), "Version 1.6");
        detail.findViewById(R.id.developer_rellayout).performClick();
        waitFor(Robolectric.buildActivity(DeveloperMoreActivity.class, started(detail, DeveloperMoreActivity.class)).setup().get(), "Tile Twins");
        detail.findViewById(R.id.datapackage_rellayout).performClick();
        waitFor(Robolectric.buildActivity(DataPackageMoreActivity.class, started(detail, DataPackageMoreActivity.class)).setup().get(), "Extra boards");
    }

    private static Intent started(Activity a, Class<?> c) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(a).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && c.getName().equals(next.getComponent().getClassName())) return next;
        }
        throw new AssertionError("no " + c.getSimpleName() + " started");
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
