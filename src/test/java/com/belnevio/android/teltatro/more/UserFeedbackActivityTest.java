package com.belnevio.android.teltatro.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.provider.UserFeedbackProvider;
import com.teltatro.sdk.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** S32: a feedback sent from the feedback screen reaches the server (PostFeedBackTask); About shows the version. */
@RunWith(AppTestRunner.class)
public class UserFeedbackActivityTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void feedbackIsStoredByTheServerAndAboutShowsTheVersion() throws Exception {
        final Activity feedback = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("The search page forgets my filter");
        ((EditText) feedback.findViewById(R.id.feedback_email_et)).setText("amy@example.org");
        feedback.findViewById(R.id.submit_btn).performClick();

        await(() -> feedback.getString(R.string.feedback_successes_message).equals(ShadowToast.getTextOfLatestToast()));
        // sent, so no longer waiting in the local table, and the replies page of the server lists it
        assertTrue(UserFeedbackProvider.getAllUserFeedBack(feedback).isEmpty());
        String replies;
        try (InputStream in = new URL(UrlManager.getFeedBackUrl()).openStream()) {
            replies = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(replies, replies.contains("The search page forgets my filter"));

        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.title)).getText().toString());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > end) {
                fail("no answer within 10 s");
            }
            Thread.sleep(20);
        }
    }
}
