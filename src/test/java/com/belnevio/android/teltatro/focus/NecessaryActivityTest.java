package com.belnevio.android.teltatro.focus;

import static com.belnevio.android.teltatro.Screen.hasText;
import static com.belnevio.android.teltatro.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.teltatro.sdk.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** S9: the must-have screen shows the store's groups (act=236), guess-you-like its list (act=260). */
@RunWith(AppTestRunner.class)
public class NecessaryActivityTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void mustHaveGroupsAndGuessYouLikeListComeFromTheStore() throws Exception {
        // must-have apps of the catalogue: Tools 101, 102, 106, 107; Puzzle 201
        ActivityController<NecessaryActivity> controller = Robolectric.buildActivity(NecessaryActivity.class).setup();
        Activity necessary = controller.get();
        waitFor(necessary, "Tools(4)", "Bright Torch", "Pocket Notes");
        // the second group lies below the first screen: ask the list for its row
        ExpandableListView list = necessary.findViewById(R.id.pull2RefreshExpandableListView);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        assertEquals(2, groups.getGroupCount());
        assertTrue(list.isGroupExpanded(1));
        View puzzle = groups.getGroupView(1, true, null, list);
        assertTrue(hasText(puzzle, "Puzzle(1)"));
        assertTrue(hasText(groups.getChildView(1, 0, true, null, list), "Block Drop"));
        // the closed screen's list no longer listens for app changes
        controller.pause().stop().destroy();
        assertFalse(Screen.listens(groups));

        // guess-you-like puts the five-star apps first: Block Drop, then Pocket Notes
        Activity guess = Robolectric.buildActivity(GuessYouLikeActivity.class).setup().get();
        waitFor(guess, "Block Drop", "Pocket Notes");
    }
}
