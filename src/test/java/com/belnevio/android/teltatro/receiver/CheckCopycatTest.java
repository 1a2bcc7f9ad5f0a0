package com.belnevio.android.teltatro.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.more.CheckedListActivity;
import com.belnevio.android.teltatro.more.SearchCopyAppActivity;
import com.belnevio.android.teltatro.provider.CheckResultProvider;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * S22: installing an app signed with another key than the store knows for it reaches
 * CheckCopycatReceiver, whose CheckCopycatService asks the store (act 270) and raises the copycat
 * notification; the notification opens the checked list naming the app. The copycat search
 * screen's button finds it too and opens that list. A list already open shows what a check finds and
 * follows the uninstall of a listed app.
 * S41: the debug action "copycat" runs the same check in the background.
 */
@RunWith(AppTestRunner.class)
public class CheckCopycatTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void installedCopycatIsNotifiedAndListed() throws Exception {
        Application app = installCopycat();
        PackageChangeReceiverTest.deliver(app, new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.lumenlabs.torch")), new CheckCopycatReceiver());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CheckCopycatService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(CheckCopycatService.class, started).create().startCommand(0, 1);

        Notification n = waitForNotification(app);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CheckedListActivity.class.getName(), open.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(CheckedListActivity.class, open).setup().get();
        Screen.waitFor(list, "Bright Torch");
    }

    @Test
    public void openListFollowsACompletedCheckAndAnUninstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // opened while nothing is stored; a check then finds the copycat
        Activity list = Robolectric.buildActivity(CheckedListActivity.class).setup().get();
        installCopycat();
        PackageChangeReceiverTest.deliver(app, new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.lumenlabs.torch")), new CheckCopycatReceiver());
        Robolectric.buildService(CheckCopycatService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Screen.waitFor(list, "Bright Torch");

        // the copycat is uninstalled while the list is open: stored as removed, and the list, now empty, gives way to the search
        shadowOf(app.getPackageManager()).deletePackage("com.lumenlabs.torch");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.lumenlabs.torch")));
        Screen.until("the list did not close", list::isFinishing);
        assertEquals(2, CheckResultProvider.selectState(app, "com.lumenlabs.torch"));
        assertEquals(SearchCopyAppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchScreenFindsTheCopycat() throws Exception {
        Application app = installCopycat();
        Activity search = Robolectric.buildActivity(SearchCopyAppActivity.class).setup().get();
        search.findViewById(R.id.search_btn).performClick();
        Screen.until("the search opened no result list", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && CheckedListActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void debugCopycatActionRunsTheCheck() throws Exception {
        Application app = installCopycat();
        app.sendBroadcast(new Intent("com.belnevio.android.teltatro.debug.copycat"));
        waitForNotification(app);
    }

    private static Application installCopycat() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.lumenlabs.torch";
        info.versionCode = 5;
        info.signatures = new Signature[] {new Signature("0a0b0c0d")};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Bright Torch";
        shadowOf(app.getPackageManager()).installPackage(info);
        return app;
    }

    private static Notification waitForNotification(Application app) throws Exception {
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Screen.until("no copycat notification", () -> shadowOf(nm).getNotification(2131297211) != null);
        return shadowOf(nm).getNotification(2131297211);
    }
}
