package com.belnevio.android.teltatro.widget.desk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.receiver.PackageChangeReceiver;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;


/**
 * S15: a desk widget is placed (onUpdate) with an older Bright Torch installed; the provider asks the
 * store for updates (act=2208), and the redrawn widget shows "1" on its update badge.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = PandaspaceWidgetProviderTest.ProviderWideUpdate.class)
public class PandaspaceWidgetProviderTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    /**
     * The home screen: an update sent for the provider's component reaches all of its widgets
     * (Robolectric's shadow only handles updates by widget id).
     */
    @Implements(AppWidgetManager.class)
    public static class ProviderWideUpdate extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void widgetShowsTheCountOfAvailableUpdates() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo old = new PackageInfo();
        old.packageName = "com.lumenlabs.torch";
        old.versionCode = 3;
        old.versionName = "1.4";
        old.applicationInfo = new ApplicationInfo();
        old.applicationInfo.packageName = old.packageName;
        old.applicationInfo.nonLocalizedLabel = "Bright Torch";
        shadowOf(app.getPackageManager()).installPackage(old);
        // the system's install broadcast, so the app's installed list (kept in memory) has it
        new PackageChangeReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + old.packageName)));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(PandaspaceWidgetProvider.class, R.layout.desk_update_widget);

        long end = System.currentTimeMillis() + 15000;
        while (!"1".equals(badge(widgets, id).getText().toString()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        TextView badge = badge(widgets, id);
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    private static TextView badge(ShadowAppWidgetManager widgets, int id) {
        return widgets.getViewFor(id).findViewById(R.id.widget_update_count);
    }
}
