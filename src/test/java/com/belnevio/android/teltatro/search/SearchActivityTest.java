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
}
