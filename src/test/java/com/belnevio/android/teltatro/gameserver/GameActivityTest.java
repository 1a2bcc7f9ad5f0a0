package com.belnevio.android.teltatro.gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshWebView;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;
import com.belnevio.pandaspace.download.flow.TaskHelper;

import java.io.InputStream;
import java.lang.reflect.Method;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * S37: the games screen lists the store's games (act=215, newest first); a game's detail page opened
 * the way GameServerWebClient opens it (extra "URL") loads that URL, and once the page hands its
 * download URL to the JS bridge, the download button queues the game; closed, the bridge stops listening.
 */
@RunWith(AppTestRunner.class)
public class GameActivityTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void gamesListedThenDetailPageOffersTheDownload() throws Exception {
        Activity games = Robolectric.buildActivity(GameActivity.class).setup().get();
        Screen.waitFor(games, "Block Drop");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        Robolectric.buildService(DownloadTaskService.class).create().startCommand(0, 1);
        String server = System.getProperty("teltatro.server");
        String detailUrl = server + "/soft/phone/detail.aspx?act=226&resId=201";
        String downloadUrl = new JSONObject(read(detailUrl)).getJSONObject("Result").getString("downloadUrl");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameServerDetialActivity.class)
                .putExtra("URL", detailUrl);
        ActivityController<GameServerDetialActivity> controller =
                Robolectric.buildActivity(GameServerDetialActivity.class, intent).setup();
        GameServerDetialActivity detail = controller.get();
        WebView web = ((PullToRefreshWebView) detail.findViewById(R.id.webview)).getRefreshableView();
        assertEquals(detailUrl, shadowOf(web).getLastLoadedUrl());

        // what the page's script calls: Android.setDownloadUrl(downloadUrl)
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        assertNotNull(bridge);
        Method set = bridge.getClass().getDeclaredMethod("setDownloadUrl", String.class);
        set.setAccessible(true);
        set.invoke(bridge, downloadUrl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        View button = detail.findViewById(R.id.download);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull("no download task for Block Drop",
                TaskHelper.seachAppTask("com.tinygrid.blocks", 7));
        // closed, the page's JS bridge no longer listens to the app's events
        controller.pause().stop().destroy();
        assertFalse(Screen.listens(bridge));
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
