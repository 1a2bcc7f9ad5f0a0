package com.belnevio.android.teltatro.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.data.SaveFlowSetting;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.teltatro.sdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** S31: the user turns on data saving in the settings; it is stored and the request code follows it. */
@RunWith(AppTestRunner.class)
public class SettingsActivityTest {

    /** SaveFlowSetting keeps the mode in a static field: leave it off for the tests that follow. */
    @After
    public void dataSavingOffAgain() {
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceUtil.putBoolean(ctx, "SAVE_FLOW_MODE", false);
        SaveFlowSetting.initSetting(ctx);
    }

    @Test
    public void dataSavingToggleIsStoredAndMarksTheRequests() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Context ctx = settings.getApplicationContext();
        String title = settings.getString(R.string.settings_save_flow_mode);
        ToggleButton toggle = toggleOfRow(settings.getWindow().getDecorView(), title);
        assertNotNull("no \"" + title + "\" row", toggle);
        assertFalse(toggle.isChecked());
        assertNull(flowMark()); // off by default, on the emulated mobile network

        toggle.performClick();

        assertTrue(PreferenceUtil.getBoolean(ctx, "SAVE_FLOW_MODE", false));
        assertTrue(SaveFlowSetting.needSaveFlow());
        assertEquals("1", flowMark());
        // the screen opened again shows the stored choice
        Activity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(toggleOfRow(again.getWindow().getDecorView(), title).isChecked());
    }

    /** The saveflow parameter the common request parameters carry. */
    private static String flowMark() {
        UrlParse url = new UrlParse("http://127.0.0.1/softs.ashx?act=236");
        UrlManager.setCommonUrlParam(url);
        return url.getValue("saveflow");
    }

    /** The toggle of the settings row whose title is the given text. */
    private static ToggleButton toggleOfRow(View v, String title) {
        for (View row = Screen.find(v, title); row.getParent() instanceof View; row = (View) row.getParent()) {
            View toggle = row.findViewById(R.id.toggle_button);
            if (toggle != null) return (ToggleButton) toggle;
        }
        return null;
    }
}
