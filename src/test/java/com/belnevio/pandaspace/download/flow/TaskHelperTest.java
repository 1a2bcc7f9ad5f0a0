package com.belnevio.pandaspace.download.flow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.bean.ItemType;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.task.AppTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;


/**
 * S17: a catalogue app's download URL (Bright Torch, from its detail reply) handed to TaskHelper.addTask
 * is downloaded by the running DownloadTaskService / TaskMgr / engine into the task's file, which ends
 * with the bytes the server serves and the task done (state 15).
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

        Context ctx = RuntimeEnvironment.getApplication();
        // a mounted storage card with 1 GiB free (Robolectric has none unless told)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        Robolectric.buildService(DownloadTaskService.class).create().startCommand(0, 1);
        int code = TaskHelper.addTask(ctx, url, ItemType.SOFT, false);
        assertEquals("new task added", 0, code);

        AppTaskInfo key = new AppTaskInfo();
        key.setPackageName("com.lumenlabs.torch");
        key.setVersionCode(5);
        key.setResId(101);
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
        byte[] served = read(server + "/file/apk/com.lumenlabs.torch_5.apk");
        assertArrayEquals(served, Files.readAllBytes(task.getInfo().getFileName().toPath()));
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
