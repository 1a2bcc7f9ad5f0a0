package com.belnevio.android.teltatro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevio.android.teltatro.data.SystemEvent;

import java.lang.ref.SoftReference;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.util.ReflectionHelpers;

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

    /** Taps the view that shows the text, or the nearest of its parents that takes taps. */
    public static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertTrue(a.getClass().getSimpleName() + " shows no \"" + text + "\"", v != null);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The shown view under v (v itself included) that shows the text, or null. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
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
        return find(v, text) != null;
    }

    /** Whether the app's event registry (SystemEvent) still holds listener for some event. */
    public static boolean listens(Object listener) {
        Map<Integer, List<SoftReference<?>>> events = ReflectionHelpers.getStaticField(SystemEvent.class, "mEventMap");
        for (List<SoftReference<?>> refs : events.values()) {
            for (SoftReference<?> ref : refs) {
                if (ref.get() == listener) return true;
            }
        }
        return false;
    }
}
