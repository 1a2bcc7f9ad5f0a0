package com.belnevio.android.teltatro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Waits, on the main looper, for texts to show on an Activity's screen. */
public final class Screen {
    private Screen() {}

    public static void waitFor(Activity a, String... texts) throws InterruptedException {
        View root = a.getWindow().getDecorView();
        long end = System.currentTimeMillis() + 10000;
        while (!hasAll(root, texts) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        for (String t : texts) {
            assertTrue(a.getClass().getSimpleName() + " shows no \"" + t + "\"", hasText(root, t));
        }
    }

    /** Runs the main looper until the condition holds (10 s at most), then asserts it. */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(what, condition.call());
    }

    private static boolean hasAll(View root, String... texts) {
        for (String t : texts) {
            if (!hasText(root, t)) return false;
        }
        return true;
    }

    public static boolean hasText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
