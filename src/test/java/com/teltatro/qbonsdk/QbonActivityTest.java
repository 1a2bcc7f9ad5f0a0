package com.teltatro.qbonsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.common.view.QbonHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class QbonActivityTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    /** Opens the coupon wall the way the app's entries do (QbonHelper from an Activity). */
    static QbonActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QbonHelper.getInstance().openQbon(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(QbonActivity.class, intent).setup().get();
    }

    @Test
    public void probe() throws Exception {
        QbonActivity a = open();
        Screen.waitFor(a, "Find deals at stores near you.");
        ((android.support.v4.view.ViewPager) find(a.getWindow().getDecorView(), android.support.v4.view.ViewPager.class)).setCurrentItem(2);
        Screen.waitFor(a, "Start saving now!");
        tap(a.getWindow().getDecorView(), "Start saving now!");
        try { Screen.waitFor(a, "Half-price dumplings"); } finally { dump(a.getWindow().getDecorView(), ""); }
    }

    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the shown view whose text is the given one. */
    static void tap(View v, String text) {
        View t = withText(v, text);
        org.junit.Assert.assertNotNull("no \"" + text + "\" to tap", t);
        t.performClick();
    }

    static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void dump(View v, String indent) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println("[view] " + indent + v.getClass().getSimpleName() + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)") + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
