package com.belnevio.android.teltatro.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.StoreServerRule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;


/**
 * S6: the search tab shows the store's hot words (act=104); a keyword search lists the apps the store
 * matched for that keyword (act=2203) under the related words (act=599).
 */
@RunWith(AppTestRunner.class)
public class SearchActivityTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void hotWordsThenKeywordSearchListsTheMatchingApps() throws Exception {
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // hot words: the catalogue's app names and category names
        waitFor(search, "Harbor Weather", "Tools");

        // "lumen" matches the three Lumen Labs apps by their author; related words are the other Tools apps
        ((EditText) search.findViewById(R.id.id_et_search_key)).setText("lumen");
        search.findViewById(R.id.id_btn_search).performClick();
        waitFor(search, "Bright Torch", "Doc Scanner Lite");
        assertEquals(View.GONE, search.findViewById(R.id.id_fl_search_pager).getVisibility());

        ListView list = search.findViewById(R.id.id_ll_search_main).findViewById(R.id.pull_refresh_list);
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.nameView)).getText().toString());
        }
        // most downloaded first
        assertEquals(Arrays.asList("Bright Torch", "Pocket Notes", "Unit Shift"), names);
    }

    private static void waitFor(Activity a, String... texts) throws InterruptedException {
        View root = a.getWindow().getDecorView();
        long end = System.currentTimeMillis() + 10000;
        while (!hasAll(root, texts) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        for (String t : texts) {
            assertTrue(a.getClass().getSimpleName() + " shows no \"" + t + "\"", hasText(root, t));
        }
    }

    private static boolean hasAll(View root, String... texts) {
        for (String t : texts) {
            if (!hasText(root, t)) return false;
        }
        return true;
    }

    private static boolean hasText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
