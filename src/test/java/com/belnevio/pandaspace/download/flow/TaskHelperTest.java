package com.belnevio.pandaspace.download.flow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.bean.ItemType;
import com.belnevio.android.teltatro.manage.download.DownloadActivity;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.task.AppTask;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;


/**
 * S17: a catalogue app's download URL (Bright Torch, from its detail reply) handed to TaskHelper.addTask
 * is downloaded by the running DownloadTaskService / TaskMgr / engine into the task's file, which ends
 * with the bytes the server serves and the task done (state 15). The download screen, once closed, no
 * longer listens for events.
 */
@RunWith(AppTestRunner.class)
public class TaskHelperTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void addTaskDownloadsTheServedApk() throws Exception {
        String server = System.getProperty("teltatro.server");
        JSONObject detail = new JSONObject(new String(
                read(server + "/soft/phone/detail.aspx?act=226&resId=101"), StandardCharsets.UTF_8));
        String url = detail.getJSONObject("Result").getString("downloadUrl");

        AppTask task = download(url, "com.lumenlabs.torch", 5, 101);
        byte[] served = read(server + "/file/apk/com.lumenlabs.torch_5.apk");
        assertArrayEquals(served, Files.readAllBytes(task.getInfo().getFileName().toPath()));
    }

    @Test
    public void closedDownloadScreenNoLongerListens() throws Exception {
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        controller.pause().stop().destroy();
        assertFalse(Screen.listens(controller.get()));
    }

    @Test
    public void addTaskDownloadsTheLastSingleByteBlock() throws Exception {
        // a catalogue APK grown to 5 MiB + 1 bytes: the engine's second 5 MiB block holds one byte
        String server = System.getProperty("teltatro.server");
        byte[] torch = read(server + "/file/apk/com.lumenlabs.torch_5.apk");
        byte[] pad = new byte[5 * 1024 * 1024 + 1 - withPad(torch, new byte[0]).length];
        new Random(17).nextBytes(pad);
        byte[] apk = withPad(torch, pad);
        assertEquals(5 * 1024 * 1024 + 1, apk.length);
        // a download host answering HEAD with the length and "Range: bytes=a-b" with 206
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/big.apk", ex -> {
            Matcher m = Pattern.compile("bytes=(\\d+)-(\\d+)")
                    .matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
            boolean ranged = m.matches();
            int from = ranged ? Integer.parseInt(m.group(1)) : 0;
            int to = ranged ? Integer.parseInt(m.group(2)) : apk.length - 1;
            if (ranged) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
            ex.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(ranged ? 206 : 200, head ? -1 : to - from + 1);
            try (OutputStream out = ex.getResponseBody()) {
                if (!head) out.write(apk, from, to - from + 1);
            }
        });
        http.start();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort()
                    + "/big.apk?resId=9017&resName=Big&identifier=com.example.big&versionCode=1&versionName=1.0";
            AppTask task = download(url, "com.example.big", 1, 9017);
            assertArrayEquals(apk, Files.readAllBytes(task.getInfo().getFileName().toPath()));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void addTaskMovesAnNpksDataFileIntoAFolderNotYetOnTheCard() throws Exception {
        // an NPK: the catalogue APK plus a data file that goes to /sdcard/torchdata/maps/, a folder the card lacks
        String server = System.getProperty("teltatro.server");
        byte[] torch = read(server + "/file/apk/com.lumenlabs.torch_5.apk");
        byte[] data = "map tiles".getBytes(StandardCharsets.UTF_8);
        String xml = "<npk><item name=\"torch\"><apkfilename>torch.apk</apkfilename><data><localname>tiles.dat</localname>"
                + "<remotepath>/sdcard/torchdata/maps/tiles.dat</remotepath></data></item></npk>";
        ByteArrayOutputStream npk = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(npk)) {
            out.putNextEntry(new ZipEntry("npk.xml"));
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("torch/torch.apk"));
            out.write(torch);
            out.putNextEntry(new ZipEntry("torch/tiles.dat"));
            out.write(data);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/torch.npk", ex -> {
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.getResponseHeaders().set("Content-Length", String.valueOf(npk.size()));
            ex.sendResponseHeaders(200, head ? -1 : npk.size());
            try (OutputStream out = ex.getResponseBody()) {
                if (!head) out.write(npk.toByteArray());
            }
        });
        http.start();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort()
                    + "/torch.npk?resId=9018&resName=Torch&identifier=com.example.npk&versionCode=1&versionName=1.0";
            download(url, "com.example.npk", 1, 9018);
            File tiles = new File(Environment.getExternalStorageDirectory(), "torchdata/maps/tiles.dat");
            assertArrayEquals(data, Files.readAllBytes(tiles.toPath()));
        } finally {
            http.stop(0);
        }
    }

    /** Adds the URL's task, as TaskHelper.addTask does for a tapped download, and waits until it has downloaded. */
    private static AppTask download(String url, String pkg, int versionCode, int resId) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // a mounted storage card with 1 GiB free (Robolectric has none unless told)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        Robolectric.buildService(DownloadTaskService.class).create().startCommand(0, 1);
        int code = TaskHelper.addTask(ctx, url, ItemType.SOFT, false);
        assertEquals("new task added", 0, code);

        AppTaskInfo key = new AppTaskInfo();
        key.setPackageName(pkg);
        key.setVersionCode(versionCode);
        key.setResId(resId);
        AppTask task = TaskHelper.getAppTask(key);
        assertNotNull("the task is in TaskMgr", task);

        long end = System.currentTimeMillis() + 20000;
        while (task.getState().value() != 15 && task.getState().value() != 16
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("task state (16 = error " + task.getState().getErrorCode() + ")",
                15, task.getState().value());
        return task;
    }

    /** The APK with one more stored entry, assets/pad, holding the given bytes. */
    private static byte[] withPad(byte[] apk, byte[] pad) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(apk));
                ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                ZipEntry copy = new ZipEntry(e);
                copy.setCompressedSize(-1);
                out.putNextEntry(copy);
                in.transferTo(out);
            }
            ZipEntry e = new ZipEntry("assets/pad");
            CRC32 crc = new CRC32();
            crc.update(pad);
            e.setMethod(ZipEntry.STORED);
            e.setSize(pad.length);
            e.setCrc(crc.getValue());
            out.putNextEntry(e);
            out.write(pad);
        }
        return bytes.toByteArray();
    }

    private static byte[] read(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            c.disconnect();
        }
    }
}
