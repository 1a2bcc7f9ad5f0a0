package com.belnevio.android.teltatro.detail.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static com.belnevio.android.teltatro.Screen.hasText;
import static com.belnevio.android.teltatro.Screen.waitFor;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.detail.DetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** S8: the detail page's comment block shows the store's comments and score summary (NewGetData.aspx act=5). */
@RunWith(AppTestRunner.class)
public class AppCommentModuleTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void detailShowsTheAppsCommentsAndScore() throws Exception {
        // catalogue comments of app 101: bo 3 stars (newest), amy 5 stars, cy 2 stars (older version)
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("RESID", "101");
        Activity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        waitFor(detail, "Would like a strobe mode.", "Turns on at once, exactly what I wanted.",
                "The old version drained the battery.");

        View block = detail.findViewById(R.id.comment_module_layout);
        List<String> users = new ArrayList<String>();
        collect(block, R.id.comment_item_username, users);
        assertEquals(Arrays.asList("bo", "amy", "cy"), users);
        assertEquals("3.3", ((TextView) block.findViewById(R.id.comment_score_average)).getText().toString());
        assertTrue(hasText(block, "3 ratings"));
        // three store comments and the editor's comment
        assertTrue(hasText(block, "All comments (4)"));
    }

    private static void collect(View v, int id, List<String> out) {
        if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, out);
        }
    }
}
