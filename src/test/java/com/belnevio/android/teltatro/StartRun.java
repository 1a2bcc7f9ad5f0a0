package com.belnevio.android.teltatro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Not a unit test (surefire's name patterns skip it): the body that Start runs. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartRun {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity");
        if (!name.contains(".")) name = "com.belnevio.android.teltatro." + name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity a = Robolectric.buildActivity(cls).setup().get();
        // the splash shows for 1.5 s before the main screen
        ShadowLooper.idleMainLooper(Long.getLong("start.idle", 2000), java.util.concurrent.TimeUnit.MILLISECONDS);
        dump(a.getWindow().getDecorView(), "");
        Bitmap bmp = Screenshots.capture(a);
        File png = new File(System.getProperty("start.png", "target/screenshots/" + cls.getSimpleName() + ".png"));
        Screenshots.savePng(bmp, png);
        System.out.println("[start] " + name + " -> " + png.getAbsolutePath() + " (" + bmp.getWidth() + "x"
                + bmp.getHeight() + ", " + Screenshots.distinctColours(bmp) + " colours)");
    }

    private static void dump(View v, String indent) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println("[view] " + indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
