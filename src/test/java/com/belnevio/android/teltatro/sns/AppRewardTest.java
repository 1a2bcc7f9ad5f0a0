package com.belnevio.android.teltatro.sns;

import static com.belnevio.android.teltatro.Screen.find;
import static com.belnevio.android.teltatro.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.sns.appward.AppRewardMainActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * S35: the home page's icon row has the task-page link (sAct=34, from the store's homeConfig); it opens the
 * rewards screen; its Game, Soft and New tabs list the store's reward apps.
 */
@RunWith(AppTestRunner.class)
public class AppRewardTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void taskLinkOpensTheRewardTabsWithTheStoresRewardApps() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(main, "Rewards");
        shadowOf(main).clearNextStartedActivities();
        ((View) find(main.getWindow().getDecorView(), "Rewards").getParent()).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AppRewardMainActivity.class.getName(), open.getComponent().getClassName());
        Activity rewards = Robolectric.buildActivity(AppRewardMainActivity.class, open).setup().get();
        // catalogue rewards: Block Drop (game, 50 points), Bright Torch (app, 30), Word Garden (game, 20)
        waitFor(rewards, "Block Drop");
        rewards.findViewById(R.id.app_menu_soft).performClick();
        waitFor(rewards, "Bright Torch");
        rewards.findViewById(R.id.app_menu_reward).performClick();
        // newest first
        waitFor(rewards, "Block Drop");
    }
}
