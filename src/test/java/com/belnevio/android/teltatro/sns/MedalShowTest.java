package com.belnevio.android.teltatro.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.SignIn;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.sns.membership.MedalShowActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * S35 medals: signed in, the medal screen (opened as DialogControlBusiness opens it) shows the stand-in's
 * categories and medals with the member's rank and count; tapping the medal waiting to be received
 * receives it.
 */
@RunWith(AppTestRunner.class)
public class MedalShowTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void signedInTheMedalsShowAndTappingOneWaitingReceivesIt() throws Exception {
        SessionBusiness.getInstance().login(null);
        SignIn.through("demo@example.com", "demo1234");
        SignIn.waitUntil(() -> SessionBusiness.getInstance().getUserUin() != null);
        ActivityController<MedalShowActivity> controller = Robolectric.buildActivity(MedalShowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MedalShowActivity.class)).setup();
        Activity medals = controller.get();
        // catalogue: Explorer (First Download waiting, Reviewer), Collector (Early Bird received, Fan)
        Screen.waitFor(medals, "Explorer", "30 bonus points", "First Download", "Reviewer", "Collector", "Fan");
        TextView count = medals.findViewById(R.id.medal_count);
        // one medal received so far, the only member: rank 1, top 100%
        assertEquals("1 1 100%", count.getText() + " " + ((TextView) medals.findViewById(R.id.medal_rank)).getText()
                + " " + ((TextView) medals.findViewById(R.id.medal_top_rate)).getText());
        View item = (View) Screen.find(medals.getWindow().getDecorView(), "First Download").getParent();
        assertEquals(View.VISIBLE, item.findViewById(R.id.medal_status_mark).getVisibility());
        GridView grid = (GridView) item.getParent();
        grid.performItemClick(item, grid.getPositionForView(item), 0);
        Screen.until("the count shows the medal received", () -> "2".contentEquals(count.getText()));
        assertEquals("You earned the First Download medal，plus 10 bonus points!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.medal_receive_content)).getText().toString());
        assertEquals(View.INVISIBLE, item.findViewById(R.id.medal_status_mark).getVisibility());
        // the closed medal screen no longer listens for medal changes
        controller.pause().stop().destroy();
        assertFalse(Screen.listens(medals));
    }
}
