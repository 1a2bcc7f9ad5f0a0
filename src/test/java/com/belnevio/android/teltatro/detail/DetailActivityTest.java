package com.belnevio.android.teltatro.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import static com.belnevio.android.teltatro.Screen.hasText;
import static com.belnevio.android.teltatro.Screen.waitFor;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.common.CommonSkipPageBO;
import com.belnevio.android.teltatro.data.SystemConst;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * S7: a detail link (act=226) opens the detail screen with the app's name, version, size and description
 * from the store, and the same-kind module lists the other apps of its category (act=240).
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

        Activity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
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
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
