package com.belnevio.android.teltatro.search;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import static com.belnevio.android.teltatro.Screen.waitFor;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.data.SystemConst;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * S6: the search tab shows the store's hot words (act=104); a keyword search lists the apps the store
 * matched for that keyword (act=2203) under the related words (act=599); the search history, with what
 * older versions kept, is there on the next visit.
 */
@RunWith(AppTestRunner.class)
public class SearchActivityTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void hotWordsThenKeywordSearchListsTheMatchingApps() throws Exception {
        // both history files of older versions are there; they are taken in once, and later searches are kept
        Files.write(Paths.get(SystemConst.HOT_KEY_DIR, "searchnear.txt"), Arrays.asList("old one"));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(SystemConst.HOT_KEY_DIR + "search_history_soft"))) {
            out.writeObject(new ArrayList<String>(Arrays.asList("old two")));
        }
        ActivityController<SearchActivity> first = Robolectric.buildActivity(SearchActivity.class).setup();
        Activity search = first.get();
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

        first.pause().stop().destroy();
        waitFor(Robolectric.buildActivity(SearchActivity.class).setup().get(), "lumen", "old one", "old two");
    }
}
