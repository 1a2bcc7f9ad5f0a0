package com.belnevio.android.teltatro.detail.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import static com.belnevio.android.teltatro.Screen.hasText;
import static com.belnevio.android.teltatro.Screen.waitFor;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.SignIn;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.detail.CommentCreateActivity;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.detail.sidebar.SlidingLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * S8: the detail page's comment block shows the store's comments and score summary (NewGetData.aspx act=5);
 * "All comments" opens the comments sidebar with its list; a signed-in member posts a comment from the
 * detail page and sees it in the block.
 */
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

        // the tap slides in the comments sidebar: this version's comments (and the editor's), good ones first
        block.findViewById(R.id.comment_more_layout).performClick();
        SlidingLayout sliding = detail.findViewById(R.id.sliding);
        View root = detail.getWindow().getDecorView();
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40 && !sliding.isOpening(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(screen);
        }
        assertTrue(sliding.isOpening());
        waitFor(detail, "(3)", "100% positive", "Small, quick and free of clutter.");
        List<String> good = new ArrayList<String>();
        collect(detail.findViewById(R.id.detail_high_commentlistview), R.id.comment_item_username, good);
        assertEquals(Arrays.asList("bo", "amy"), good);
    }

    @Test
    public void aSignedInMemberPostsACommentAndSeesIt() throws Exception {
        // commenting needs the app installed
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.lumenlabs.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(notes);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("RESID", "102");
        Activity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        waitFor(detail, "Pocket Notes", "Comment");
        Screen.tap(detail, "Comment");
        SignIn.through("demo@example.com", "demo1234");

        shadowOf(detail).getNextStartedActivity(); // the SDK's sign-in screen, which SignIn went through
        SignIn.waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        CommentCreateActivity create = Robolectric.buildActivity(CommentCreateActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((RatingBar) create.findViewById(R.id.comment_rating_bar)).setRating(4);
        ((EditText) create.findViewById(R.id.comment_item_comment_content)).setText("Handy for shopping lists.");
        create.findViewById(R.id.comment_submit_btn).performClick();
        SignIn.waitUntil(() -> ShadowToast.showedToast("Your comment was posted."));
        SignIn.waitUntil(create::isFinishing);
        waitFor(detail, "Handy for shopping lists.");
    }

    private static void collect(View v, int id, List<String> out) {
        if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, out);
        }
    }
}
