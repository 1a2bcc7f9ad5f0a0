package com.belnevio.android.teltatro.pandaimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.data.SystemConst;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A list icon URL is downloaded into its ImageView once, then served from the caches. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PandaImageHelperTest {

    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void startIconServer() throws Exception {
        Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        assertTrue(icon.compress(Bitmap.CompressFormat.PNG, 100, png));
        final byte[] body = png.toByteArray();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            hits.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopIconServer() {
        server.stop(0);
    }

    @Test
    public void iconUrlLandsInImageViewThenComesFromCache() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
        Context context = RuntimeEnvironment.getApplication();

        ImageView first = new ImageView(context);
        PandaImageHelper.load(first, url, 0);
        assertTrue("a fetch task is running", first.getDrawable() instanceof PandaBitmapDrawable);

        long deadline = System.currentTimeMillis() + 10_000;
        while (first.getDrawable() instanceof PandaBitmapDrawable
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Drawable shown = first.getDrawable();
        assertFalse("the download did not finish in 10 s", shown instanceof PandaBitmapDrawable);
        assertTrue(shown instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        assertNotNull(bitmap);
        assertEquals(Color.RED, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        assertEquals(1, hits.get());
        assertTrue(new File(SystemConst.IMAGE_DIR + ImageCache.getKeyByUrl(url)).exists());

        // another list row with the same icon: straight from memory, no request
        ImageView second = new ImageView(context);
        PandaImageHelper.load(second, url, 0);
        assertTrue(second.getDrawable() instanceof BitmapDrawable);
        assertFalse(second.getDrawable() instanceof PandaBitmapDrawable);
        assertSame(bitmap, ((BitmapDrawable) second.getDrawable()).getBitmap());
        assertEquals(1, hits.get());
    }
}
