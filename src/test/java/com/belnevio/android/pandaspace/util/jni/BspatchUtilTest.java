package com.belnevio.android.pandaspace.util.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.belnevio.android.teltatro.AppTestRunner;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** S17 incremental update: AppTask merges the installed APK with the downloaded .xdt patch. */
@RunWith(AppTestRunner.class)
public class BspatchUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void patchRebuildsTheNewApkAndABadPatchLeavesNone() throws Exception {
        byte[] oldApk = "installed apk v1 -- classes and resources".getBytes(StandardCharsets.UTF_8);
        byte[] newApk = "installed apk v2 -- classes, more classes and resources".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream diff = new ByteArrayOutputStream();
        Diff.diff(oldApk, newApk, diff);

        File old = tmp.newFile("old.apk");
        Files.write(old.toPath(), oldApk);
        File xdt = tmp.newFile("task.xdt");
        Files.write(xdt.toPath(), diff.toByteArray());
        File apk = new File(tmp.getRoot(), "task.apk");

        BspatchUtil.patch(RuntimeEnvironment.getApplication(), old.getPath(), apk.getPath(), xdt.getPath());
        assertArrayEquals(newApk, Files.readAllBytes(apk.toPath()));

        Files.write(xdt.toPath(), "not a patch".getBytes(StandardCharsets.UTF_8));
        File apk2 = new File(tmp.getRoot(), "task2.apk");
        BspatchUtil.patch(RuntimeEnvironment.getApplication(), old.getPath(), apk2.getPath(), xdt.getPath());
        assertFalse(apk2.exists());
    }
}
