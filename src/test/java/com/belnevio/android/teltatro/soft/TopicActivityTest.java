package com.belnevio.android.teltatro.soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import static com.belnevio.android.teltatro.Screen.hasText;
import static com.belnevio.android.teltatro.Screen.waitFor;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.common.CommonSkipPageBO;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.topic.TopicGroupListActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** S11: a topic link (act=228) opens the topic screen, plain (type 0) or grouped (type 1), filled from the store. */
@RunWith(AppTestRunner.class)
public class TopicActivityTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void topicLinksShowTheTopicAndItsApps() throws Exception {
        // catalogue topic 1 "Weekend picks": apps 101 (Tools), 201 (Puzzle), 104 (Tools), 203 (Puzzle)
        CommonSkipPageBO skip = new CommonSkipPageBO(RuntimeEnvironment.getApplication());
        String link = SystemConst.BASE_URL + "/soft/phone/list.aspx?act=228&tagid=1&type=";

        Intent plain = skip.getCommonSkipInent(link + "0");
        assertEquals(TopicActivity.class.getName(), plain.getComponent().getClassName());
        Activity topic = Robolectric.buildActivity(TopicActivity.class, plain).setup().get();
        waitFor(topic, "Weekend picks", "Four apps worth a try this weekend", "Bright Torch", "Block Drop");

        Intent grouped = skip.getCommonSkipInent(link + "1");
        assertEquals(TopicGroupListActivity.class.getName(), grouped.getComponent().getClassName());
        ActivityController<TopicGroupListActivity> controller = Robolectric.buildActivity(TopicGroupListActivity.class, grouped).setup();
        Activity groups = controller.get();
        waitFor(groups, "Weekend picks", "Tools", "Bright Torch");
        // the Puzzle group lies below the first screen: ask the list for its rows
        ExpandableListView list = groups.findViewById(R.id.listView1);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertTrue(hasText(adapter.getGroupView(1, true, null, list), "Puzzle"));
        assertEquals(2, adapter.getChildrenCount(1));
        assertTrue(hasText(adapter.getChildView(1, 1, true, null, list), "Moss Maze"));
        // the closed grouped screen and its list no longer listen for events
        controller.pause().stop().destroy();
        assertFalse(Screen.listens(groups));
        assertFalse(Screen.listens(adapter));
    }
}
