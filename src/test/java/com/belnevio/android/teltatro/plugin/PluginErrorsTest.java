package com.belnevio.android.teltatro.plugin;

import static com.belnevio.android.teltatro.plugin.PluginManagerActivityTest.install;
import static com.belnevio.android.teltatro.plugin.PluginManagerActivityTest.start;
import static com.belnevio.android.teltatro.plugin.PluginManagerActivityTest.tapSidebar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.bean.PlugBean;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.main.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * S33's rule: a plugin file whose MD5 differs from the store's is not run but removed.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h720dp") // a screen that holds the whole plugin list
public class PluginErrorsTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void aWrongMd5IsRefused() throws Exception {
        ActivityController<MainActivity> c = start();
        MainActivity main = c.get();
        String error = main.getString(R.string.plugin_error_toast);
        install(c, "Quick Notes");
        File notes = new File(PlugBean.getPlugStartPath(SystemConst.PLUGIN_FILE, "org.storestub.plugin.notes", 1, 1));
        Files.write(notes.toPath(), "damaged".getBytes());
        assertNull(tapSidebar(main, "Quick Notes"));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertFalse(notes.exists());
    }
}
