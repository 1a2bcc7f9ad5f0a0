package com.belnevio.android.teltatro.soft;

import static com.belnevio.android.teltatro.Screen.hasText;
import static com.belnevio.android.teltatro.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * S4: SoftActivity lists the server's app categories; its banner opens the advertised app, a category
 * opens CategoryActivity on that category's apps.
 */
@RunWith(AppTestRunner.class)
public class CategoriesTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void categoryGridOpensTheCategorysHotAndNewLists() throws Exception {
        SoftActivity soft = Robolectric.buildActivity(SoftActivity.class).setup().get();
        waitFor(soft, "Tools");
        // the cell of the "Tools" category (cat.aspx act=213), with its summary
        View cell = null;
        for (View v : find(soft.getWindow().getDecorView(), R.id.sort_two_layout_1)) {
            if (hasText(v, "Tools")) cell = v;
        }
        assertNotNull(cell);
        assertTrue(hasText(cell, "Handy utilities for every day"));

        // the banner over the grid (ad place 34) opens the advertised app's page
        waitFor(soft, "New boards in Block Drop");
        View banner = (View) Screen.find(soft.getWindow().getDecorView(), "New boards in Block Drop").getParent();
        banner.performClick();
        Intent ad = shadowOf(soft).getNextStartedActivity();
        assertNotNull(ad);
        assertEquals(DetailActivity.class.getName(), ad.getComponent().getClassName());
        assertTrue(ad.getStringExtra("URL"), ad.getStringExtra("URL").contains("resId=201"));

        cell.performClick();
        Intent open = shadowOf(soft).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Tools", open.getStringExtra("TITLE"));

        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, open).setup().get();
        waitFor(category, "4.Doc Scanner Lite");
        View root = category.getWindow().getDecorView();
        // the title bar names the category; the hot list (st=12) ranks its apps, most downloaded first
        assertEquals("Tools", ((TextView) category.findViewById(R.id.header_back_btn)).getText().toString());
        for (String app : new String[] {"1.Harbor Weather", "2.Bright Torch", "3.Pocket Notes"}) {
            assertTrue(app, hasText(root, app));
        }
        // the "new" switch loads the same category newest first (st=5)
        category.findViewById(R.id.category_radio_new).performClick();
        View newList = category.findViewById(R.id.category_new_layout);
        waitFor(category, "Focus Timer");
        assertEquals(View.VISIBLE, newList.getVisibility());
        assertEquals(View.GONE, category.findViewById(R.id.category_hot_layout).getVisibility());
        assertTrue(hasText(newList, "Doc Scanner Lite"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device
    public void categoriesTabShowsTheCategoryRowsRightBelowTheBanner() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(main, "Bright Torch");
        main.findViewById(R.id.tab_soft).performClick();
        waitFor(main, "New boards in Block Drop", "Tools");
        View tools = Screen.find(main.getWindow().getDecorView(), "Tools");
        View list = tools;
        while (!(list instanceof ListView)) list = (View) list.getParent();
        int[] row = new int[2];
        int[] area = new int[2];
        tools.getLocationOnScreen(row);
        list.getLocationOnScreen(area);
        assertTrue("\"Tools\" at y=" + row[1] + ", the list ends at y=" + (area[1] + list.getHeight()),
                row[1] < area[1] + list.getHeight());
    }

    private static List<View> find(View v, int id) {
        List<View> out = new ArrayList<View>();
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(find(g.getChildAt(i), id));
        }
        return out;
    }
}
