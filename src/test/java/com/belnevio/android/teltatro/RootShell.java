package com.belnevio.android.teltatro;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.rules.TemporaryFolder;

/**
 * The stand-in root shells (stubs/root) over a state folder, for tests: a rule whose folder holds
 * them, and which clears the settings that point the app at them after each test.
 */
public final class RootShell extends TemporaryFolder {

    /**
     * Points the app's su (property teltatro.su) at the stand-in over a new folder root, and the test
     * runner's package manager (property teltatro.root_dir) at what it installs; returns that folder.
     */
    public File su() throws Exception {
        File state = newFolder("root");
        System.setProperty("teltatro.su", shell("su", state).getAbsolutePath());
        System.setProperty("teltatro.root_dir", state.getAbsolutePath());
        return state;
    }

    /** A script that runs the stand-in shell of that name over the state folder. */
    public File shell(String name, File state) throws Exception {
        File f = new File(getRoot(), name);
        Files.write(f.toPath(), ("#!/bin/bash\nexport TELTATRO_ROOT_DIR='" + state.getAbsolutePath()
                + "'\nexec " + new File("stubs/root/" + name).getAbsolutePath() + " \"$@\"\n").getBytes("UTF-8"));
        assertTrue(f.setExecutable(true));
        return f;
    }

    @Override
    protected void after() {
        System.clearProperty("teltatro.su");
        System.clearProperty("teltatro.root_dir");
        System.clearProperty("teltatro.super_shell");
        super.after();
    }
}
