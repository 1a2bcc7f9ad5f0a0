package com.belnevio.android.teltatro.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.bean.UserFeedbackBean;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.provider.UserFeedbackProvider;
import com.belnevio.android.teltatro.receiver.PackageChangeReceiver;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.widget.WaitingView;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;
import com.teltatro.sdk.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;


/**
 * S32: Word Garden, downloaded from its detail page, is a reward app whose points are all given out:
 * once installed, the install report (act=101 statType 5) is answered 80002 and the reward notice's
 * Send feedback opens the feedback screen; a feedback sent there reaches the server (PostFeedBackTask),
 * and one sent offline is kept for later and ends the wait. About shows the version.
 */
@RunWith(AppTestRunner.class)
public class UserFeedbackActivityTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void rewardNoticeOpensFeedbackWhichTheServerStoresAndAboutShowsTheVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        Robolectric.buildService(DownloadTaskService.class).create().startCommand(0, 1);
        Intent link = new Intent(app, DetailActivity.class)
                .putExtra("URL", SystemConst.BASE_URL + "/soft/phone/detail.aspx?act=226&resId=204");
        Activity detail = Robolectric.buildActivity(DetailActivity.class, link).setup().get();
        Screen.waitFor(detail, "Word Garden");
        detail.findViewById(R.id.btn_state).performClick();
        await(() -> PackageUtil.getFileFromInstallList("com.mossworks.words") != null);

        // the system installs it and tells the app
        PackageInfo info = new PackageInfo();
        info.packageName = "com.mossworks.words";
        info.versionCode = 4;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        new PackageChangeReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.mossworks.words")));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Reward not received".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        shadowOf(app).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(UserFeedbackActivity.class.getName(), open.getComponent().getClassName());

        final Activity feedback = Robolectric.buildActivity(UserFeedbackActivity.class, open).setup().get();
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

    @Test
    public void feedbackSentOfflineIsKeptAndTheWaitEnds() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity feedback = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("The search page forgets my filter");
        ((EditText) feedback.findViewById(R.id.feedback_email_et)).setText("amy@example.org");
        feedback.findViewById(R.id.submit_btn).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(WaitingView.isShow());
        // kept for a later send; the database outlives the test, so it is cleared here
        UserFeedbackBean kept = UserFeedbackProvider.getAllUserFeedBack(feedback).get(0);
        assertEquals("The search page forgets my filter", kept.getContent());
        UserFeedbackProvider.deleteUserFeedBack(feedback, kept.getId());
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
