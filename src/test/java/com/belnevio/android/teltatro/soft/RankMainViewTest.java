package com.belnevio.android.teltatro.soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.LazyViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.bean.AppBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** S5: RankMainView opens on the free-apps ranking (softs.ashx act=289 ranktype 4); its free-games tab ranks the games. */
@RunWith(AppTestRunner.class)
public class RankMainViewTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void freeAppsRankingListsTheAppsMostDownloadedFirst() throws Exception {
        RankMainView rank = Robolectric.buildActivity(RankMainView.class).setup().get();
        ListView list = rank.findViewById(R.id.mainlist_activity_listview);
        waitForRows(list);
        // the first row on screen: rank, name, developer
        List<View> rows = rows(list);
        assertTrue("no row shown", !rows.isEmpty());
        assertEquals("1", text(rows.get(0), R.id.sort_tv));
        assertEquals("Harbor Weather", text(rows.get(0), R.id.app_name_tv));
        assertEquals("Harbor Apps", text(rows.get(0), R.id.developer_tv));
        // the whole list: the catalogue's apps (no game), most downloaded first
        assertEquals(Arrays.asList("Harbor Weather", "Bright Torch", "Pocket Notes", "Doc Scanner Lite", "Pine Files",
                "Focus Timer", "Unit Shift"), names(list));

        // the "Free games" tab (ranktype 5): the catalogue's games, most downloaded first
        for (View tab : tabs(rank.findViewById(R.id.tabsscrollview))) {
            if ("Free games".contentEquals(((TextView) tab).getText())) tab.performClick();
        }
        View page = ((LazyViewPager) rank.findViewById(R.id.viewpager)).getCurrentView();
        ListView games = page.findViewById(R.id.mainlist_activity_listview);
        waitForRows(games);
        assertEquals(Arrays.asList("Block Drop", "Moss Maze", "Word Garden", "Tile Twins", "Rivet Pinball"), names(games));
    }

    private static void waitForRows(ListView list) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (rows(list).isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AppBean) names.add(((AppBean) item).name);
        }
        return names;
    }

    private static List<View> tabs(View v) {
        List<View> out = new ArrayList<View>();
        if (v instanceof TextView) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(tabs(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** the list's rows on screen that show an app, top to bottom */
    private static List<View> rows(ListView list) {
        List<View> out = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.app_name_tv);
            if (name != null && name.length() > 0) out.add(list.getChildAt(i));
        }
        return out;
    }
}
