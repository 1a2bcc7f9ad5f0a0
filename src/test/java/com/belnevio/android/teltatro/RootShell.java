package com.belnevio.android.teltatro;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.rules.TemporaryFolder;

/** The stand-in root shells (stubs/root) over a state folder, for tests. */
public final class RootShell {
    private RootShell() {}

    /** Points the app's su (property teltatro.su) at the stand-in over a new folder tmp/root, and returns that folder. */
    public static File su(TemporaryFolder tmp) throws Exception {
        File state = tmp.newFolder("root");
        System.setProperty("teltatro.su", shell(tmp, "su", state).getAbsolutePath());
        return state;
    }

    /** A script that runs the stand-in shell of that name over the state folder. */
    public static File shell(TemporaryFolder tmp, String name, File state) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), ("#!/bin/bash\nexport TELTATRO_ROOT_DIR='" + state.getAbsolutePath()
                + "'\nexec " + new File("stubs/root/" + name).getAbsolutePath() + " \"$@\"\n").getBytes("UTF-8"));
        assertTrue(f.setExecutable(true));
        return f;
    }
}
